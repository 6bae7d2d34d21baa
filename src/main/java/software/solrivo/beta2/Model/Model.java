/*
 * Holds one car model as a serializable bean tied to its brand through brandId. It has a
 * no-argument form and an all-fields form, and it stores every value without checks.
 */
package software.solrivo.beta2.Model;

import java.io.Serializable;

/**
 * A car model of one brand.
 */
public class Model implements Serializable {
    private int id;
    /**
     * Holds the id of the Brands entry this model belongs to.
     */
    private int brandId;
    private String name;
    private String createdAt;
    private String updatedAt;

    /**
     * Leaves id and brandId at 0 and the strings null.
     */
    public Model() {
    }

    /**
     * Stores each argument as given.
     */
    public Model(int id, int brandId, String name, String createdAt, String updatedAt) {
        this.id = id;
        this.brandId = brandId;
        this.name = name;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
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
}
