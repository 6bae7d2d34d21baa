/*
 * Holds a person's account fields in one serializable bean for both uses that the class comment
 * names. One constructor leaves phone and whatsApp null. The longer one chains to it and then adds
 * them.
 */
package software.solrivo.beta2.Cpanel.User;

import java.io.Serializable;

/**
 * The signed-in user as LocalDB stores it, or a car's owner as the cars API sends it.
 */
public class User implements Serializable {
    private int id;
    private String name;
    private String email;
    /**
     * This field is not transient, so the password is written along with the rest whenever a User
     * is serialized.
     */
    private String password;
    private String image;
    private String phone;
    private String whatsApp;
    /**
     * An int code stored as given and 0 on a user built with the no-argument constructor.
     */
    private int type;

    public User() {
    }

    /**
     * Leaves phone and whatsApp null.
     */
    public User(int id, String name, String email, String password, String image, int type) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.password = password;
        this.image = image;
        this.type = type;
    }

    /**
     * Calls the six-argument constructor first, so the two contact fields are the only extra work.
     */
    public User(int id, String name, String email, String password, String image, String phone, String whatsApp, int type) {
        this(id, name, email, password, image, type);
        this.phone = phone;
        this.whatsApp = whatsApp;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns this user, so a changed copy can be handed straight to LocalDB.setUser.
     */
    public User setId(int id) {
        // Only setId returns the object; every other setter here returns void and cannot be
        // chained.
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
