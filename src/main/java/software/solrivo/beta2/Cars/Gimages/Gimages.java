/*
 * Holds one car picture as a serializable bean built in one of two ways. The five-argument form
 * with timestamps describes a server image. The form with main and offline describes a picture
 * chosen on the device, whose offline flag tells readers that name is a local path.
 */
package software.solrivo.beta2.Cars.Gimages;

import java.io.Serializable;

/**
 * One picture of a car: a server image (name is its URL) or, when offline is set, a local file
 * path picked on the device.
 */
public class Gimages implements Serializable {
    private int id;
    private int carId;
    private String name;
    private String createdAt;
    private String updatedAt;
    /**
     * This field is false unless the second constructor or setMain sets it.
     */
    private boolean main;
    /**
     * This class has no setter for offline, so only the constructor that takes main and offline
     * can make it true.
     */
    private boolean offline;

    public Gimages() {
    }

    /**
     * Leaves main and offline false, so a picture built this way counts as a server image.
     */
    public Gimages(int id, int carId, String name, String createdAt, String updatedAt) {
        this.id = id;
        this.carId = carId;
        this.name = name;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * Leaves createdAt and updatedAt null, since a picture made on the device has no server
     * timestamps.
     */
    public Gimages(int id, int carId, String name, boolean main, boolean offline) {
        this.id = id;
        this.carId = carId;
        this.name = name;
        this.main = main;
        this.offline = offline;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public boolean isOffline() {
        return offline;
    }
}
