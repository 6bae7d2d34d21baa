/*
 * Holds one city as a serializable bean: an id, a name and two map coordinates kept as strings.
 */
package software.solrivo.beta2.Citys;

import java.io.Serializable;

/**
 * A city with its map coordinates, kept as the strings DBHelper seeds.
 */
public class CitysItem implements Serializable {
    private int id;
    private String name;
    /**
     * mapX and mapY stay text, so a caller must parse them before use, and a string that is not a
     * number fails only at that point.
     */
    private String mapX;
    private String mapY;

    /**
     * Leaves id at 0 and name, mapX and mapY null.
     */
    public CitysItem() {
    }

    /**
     * Stores the coordinates as given, with no check on their format.
     */
    public CitysItem(int id, String name, String mapX, String mapY) {
        this.id = id;
        this.name = name;
        this.mapX = mapX;
        this.mapY = mapY;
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

    public String getMapX() {
        return mapX;
    }

    public void setMapX(String mapX) {
        this.mapX = mapX;
    }

    public String getMapY() {
        return mapY;
    }

    public void setMapY(String mapY) {
        this.mapY = mapY;
    }
}
