/*
 * Holds one car listing as a serializable bean that the add, edit and list screens pass around
 * whole. Choices are held as CarInfo byte codes and as ids of brand, model, struct, city and
 * colour. Price, piston and currency sit beside three int fields named after currency codes. The
 * item also carries contact numbers, three flags, a list of Gimages pictures and the owning User.
 * Every setter stores its argument as given, so any check on the values is left to the caller.
 */
package software.solrivo.beta2.Cars;

import java.io.Serializable;
import java.util.ArrayList;

import software.solrivo.beta2.Cars.Gimages.Gimages;
import software.solrivo.beta2.Cpanel.User.User;

/**
 * One car listing. A new item has status, transmission, oil type and city 50, the "not chosen yet"
 * values that AddCarActivity.saveCar checks; brand, model, colour, piston and currency are 0.
 */
public class CarsItem implements Serializable {
    private int id;
    private String name;
    private String year;
    /**
     * A double here, while FilterItem keeps its kilometer and price bounds as ints.
     */
    private double kilometers;
    /**
     * Held as a byte, like carStatus and oilType, so the CarInfo constants must be passed to the
     * setters as bytes.
     */
    private byte transimation = CarInfo.Transimation.All;
    private String image;
    private String body;
    private double price;
    private byte carStatus = CarInfo.Status.All;
    private int brandId;
    private int modelId;
    private int structId;
    private int cityId = 50;
    private int colorId;
    /**
     * This class has a setter but no getter for userId, so the owner is read back through getUser.
     */
    private int userId;
    private String phone;
    private String whatsApp;
    /**
     * USD, SAR and YER start at 0 and are stored as ints, so any fraction is lost before it
     * reaches these fields.
     */
    private int USD;
    private int SAR;
    private int YER;
    private int piston;
    /**
     * An int code that is 0 on a new item, the same starting value as brand, model, colour and
     * piston.
     */
    private int currency;
    private byte oilType = CarInfo.Oil.All;
    private String createdAt;
    private String updatedAt;
    /**
     * The three flags start false on a new item.
     */
    private boolean confirm;
    private boolean favorite;
    private boolean offline;
    /**
     * This list is null until setImages is called, so a caller must check getImages for null
     * before iterating.
     */
    private ArrayList<Gimages> images;
    /**
     * This field is null until setUser is called. On an item that was never given an owner,
     * getUser returns null.
     */
    private User user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public double getKilometers() {
        return kilometers;
    }

    public void setKilometers(double kilometers) {
        this.kilometers = kilometers;
    }

    public byte getTransimation() {
        return transimation;
    }

    public void setTransimation(byte transimation) {
        this.transimation = transimation;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public byte getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(byte carStatus) {
        this.carStatus = carStatus;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getStructId() {
        return structId;
    }

    public void setStructId(int structId) {
        this.structId = structId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWhatsApp() {
        return whatsApp;
    }

    public void setWhatsApp(String whatsApp) {
        this.whatsApp = whatsApp;
    }

    public int getUSD() {
        return USD;
    }

    public void setUSD(int USD) {
        this.USD = USD;
    }

    public int getSAR() {
        return SAR;
    }

    public void setSAR(int SAR) {
        this.SAR = SAR;
    }

    public int getYER() {
        return YER;
    }

    public void setYER(int YER) {
        this.YER = YER;
    }

    public int getPiston() {
        return piston;
    }

    public void setPiston(int piston) {
        this.piston = piston;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public byte getOilType() {
        return oilType;
    }

    public void setOilType(byte oilType) {
        this.oilType = oilType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Returns the stored list itself, so adding or removing pictures through it changes this item.
     */
    public ArrayList<Gimages> getImages() {
        return images;
    }

    /**
     * Keeps a reference to the caller's list, not a copy.
     */
    public void setImages(ArrayList<Gimages> images) {
        this.images = images;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
