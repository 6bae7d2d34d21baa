/*
 * Holds one car brand as a plain serializable bean, so a brand can be put whole into an Intent
 * extra or a Bundle. It has a no-argument form for filling field by field and an all-fields form,
 * and it checks no value.
 */
package software.solrivo.beta2.Brands;

import java.io.Serializable;

/**
 * A car brand; sort is the server's order_by, highest first.
 */
public class Brands implements Serializable {
    private int id;
    private String name;
    private String image;
    private int sort;
    /**
     * Timestamps are kept as raw strings and never parsed here.
     */
    private String createdAt;
    private String updatedAt;

    /**
     * Leaves id and sort at 0 and every string at null until the setters fill them.
     */
    public Brands() {
    }

    /**
     * Stores each argument as given, with no check on ranges or nulls.
     */
    public Brands(int id, String name, String image, int sort, String createdAt, String updatedAt) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.sort = sort;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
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
