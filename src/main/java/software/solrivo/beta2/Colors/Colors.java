/*
 * Holds one car colour as a serializable bean. It has an id, a display name, a colour code string
 * and the two raw timestamp strings, all stored without checks.
 */
package software.solrivo.beta2.Colors;

import java.io.Serializable;

/**
 * A car colour; code is the colour string that Color.parseColor reads.
 */
public class Colors implements Serializable {
    private int id;
    private String name;
    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot read, so a bad code
     * fails where it is parsed, not when it is stored here.
     */
    private String code;
    private String createdAt;
    private String updatedAt;

    /**
     * Leaves id at 0 and every string null.
     */
    public Colors() {
    }

    /**
     * Stores each argument as given.
     */
    public Colors(int id, String name, String code, String createdAt, String updatedAt) {
        this.id = id;
        this.name = name;
        this.code = code;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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
