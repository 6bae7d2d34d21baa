/*
 * Holds every search criterion in one serializable bean that the car list screen can pass around
 * and change through its setters. Byte codes start at the CarInfo All values, ids and numeric
 * bounds at 0, the text fields as empty strings and sort at Template.Sort.New. The one exception,
 * cityId, is read from the app's local store when the item is constructed.
 */
package software.solrivo.beta2.Filter;

import java.io.Serializable;

import software.solrivo.beta2.API.Template;
import software.solrivo.beta2.Cars.CarInfo;
import software.solrivo.beta2.MyApp;

/**
 * The search filter sent with every car list request. A new item means "everything", except that
 * its city is the one the user chose last.
 */
public class FilterItem implements Serializable {
    private int brandId;
    private int modelId;
    /**
     * This read runs on every new FilterItem, so MyApp's instance and its localDB must exist by
     * then. Java deserialization does not run this initializer, so a FilterItem read back from a
     * Bundle keeps its saved city.
     */
    private int cityId = MyApp.getInstance().localDB.getCity();
    private int colorId;
    /**
     * The status, transmission and oil codes are bytes, so the setters take the CarInfo constants
     * as bytes.
     */
    private byte carStatus = CarInfo.Status.All;
    private byte transimation = CarInfo.Transimation.All;
    private byte oilType = CarInfo.Oil.All;
    /**
     * Both years and the name start as empty strings rather than null.
     */
    private String fromYear = "";
    private String toYear = "";
    /**
     * Price and kilometer bounds start at 0. Nothing here checks that a from value is no larger
     * than its to value.
     */
    private int fromPrice;
    private int toPrice;
    private int fromKilometers;
    private int toKilometers;
    /**
     * An int code that starts at 0, like brandId, modelId and colorId.
     */
    private int currency;
    private String name = "";
    /**
     * Each new filter starts with the Template.Sort.New order until setSort changes it.
     */
    private int sort = Template.Sort.New;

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

    public byte getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(byte carStatus) {
        this.carStatus = carStatus;
    }

    public byte getTransimation() {
        return transimation;
    }

    public void setTransimation(byte transimation) {
        this.transimation = transimation;
    }

    public byte getOilType() {
        return oilType;
    }

    public void setOilType(byte oilType) {
        this.oilType = oilType;
    }

    public String getFromYear() {
        return fromYear;
    }

    public void setFromYear(String fromYear) {
        this.fromYear = fromYear;
    }

    public String getToYear() {
        return toYear;
    }

    public void setToYear(String toYear) {
        this.toYear = toYear;
    }

    public int getFromPrice() {
        return fromPrice;
    }

    public void setFromPrice(int fromPrice) {
        this.fromPrice = fromPrice;
    }

    public int getToPrice() {
        return toPrice;
    }

    public void setToPrice(int toPrice) {
        this.toPrice = toPrice;
    }

    public int getFromKilometers() {
        return fromKilometers;
    }

    public void setFromKilometers(int fromKilometers) {
        this.fromKilometers = fromKilometers;
    }

    public int getToKilometers() {
        return toKilometers;
    }

    public void setToKilometers(int toKilometers) {
        this.toKilometers = toKilometers;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
