/*
 * Plain bean for one body type: an id, a name, an image string, and created and updated timestamps
 * kept as strings. Setters store values as given, with no checks, so null or empty strings come
 * back unchanged from the getters.
 */
package software.solrivo.beta2.Struct;

/**
 * A car body type with its icon.
 */
public class Struct {
    private int id;
    private String name;
    private String image;
    private String createdAt;
    private String updatedAt;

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
