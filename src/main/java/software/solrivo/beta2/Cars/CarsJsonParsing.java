/*
 * Turns server JSON into CarsItem objects. CarsParsing reads each element of the "data" array into
 * a list, and CarParsing reads a single "data" object. Both map the same field keys with the same
 * rules: image file names get the storage URL prefix, and the photo list comes from
 * CarsGimagesParsing with the cover image first. When a "user" object is present, both attach the
 * User built by UserParsing. Required keys are read with getInt or getString, which throw when
 * absent, while optional keys are guarded with has().
 */
package software.solrivo.beta2.Cars;

import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import software.solrivo.beta2.Cars.Gimages.Gimages;
import software.solrivo.beta2.Cpanel.User.User;

public class CarsJsonParsing {
    /**
     * Each array element is parsed in its own try, so one bad car is logged and skipped while the
     * rest are kept. A missing or non-array "data" gives an empty list, never null.
     */
    public static ArrayList<CarsItem> CarsParsing(JSONObject response) {
        ArrayList<CarsItem> cars = new ArrayList<>();
        try {
            JSONArray jsonArray = response.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    CarsItem item = new CarsItem();
                    item.setId(obj.getInt("id"));
                    item.setName(obj.getString("name"));
                    item.setYear(obj.getString("year"));
                    // The misspelled "kilomters" key is read as a string and parsed through
                    // BigDecimal, so "12500" gives 12500.0; non-numeric text throws and drops that
                    // car.
                    item.setKilometers(new BigDecimal(obj.getString("kilomters")).doubleValue());
                    item.setTransimation((byte) obj.getInt("transimation"));
                    // Only the file name comes from the server; the fixed storage prefix is added
                    // here and in every other image field.
                    item.setImage("http://cars.example/storage/gimages/large/" + obj.getString("cover_image"));
                    item.setBody(obj.getString("body"));
                    item.setPrice(obj.getDouble("price"));
                    item.setCarStatus((byte) obj.getInt("status"));
                    item.setBrandId(obj.getInt("brand_id"));
                    item.setModelId(obj.getInt("model_id"));
                    item.setCityId(obj.getInt("city_id"));
                    item.setColorId(obj.getInt("color_id"));
                    item.setUserId(obj.getInt("user_id"));
                    item.setPhone(obj.getString("phone"));
                    item.setWhatsApp(obj.getString("whatsup"));
                    if (obj.has("USD")) {
                        item.setUSD(obj.getInt("USD"));
                    }
                    if (obj.has("SR")) {
                        item.setSAR(obj.getInt("SR"));
                    }
                    if (obj.has("YER")) {
                        item.setYER(obj.getInt("YER"));
                    }
                    if (obj.has("struct_id")) {
                        item.setStructId(obj.getInt("struct_id"));
                    }
                    if (obj.has("currency")) {
                        item.setCurrency(obj.getInt("currency"));
                    }
                    if (obj.has("boston")) {
                        item.setPiston(obj.getInt("boston"));
                    }
                    item.setOilType((byte) obj.getInt("oil_type"));
                    item.setCreatedAt(obj.getString("created_at"));
                    item.setUpdatedAt(obj.getString("updated_at"));
                    if (obj.has("confirm")) {
                        // Only the value 1 counts as confirmed; any other integer sets false, and
                        // an absent key leaves the item's default.
                        item.setConfirm(obj.getInt("confirm") == 1);
                    }
                    if (obj.has("images")) {
                        // The cover becomes a Gimages with the server's cover_image_id when that
                        // key exists, or 0 otherwise, reusing the item's already prefixed image
                        // URL and timestamps.
                        if (obj.has("cover_image_id")) {
                            item.setImages(CarsGimagesParsing(obj.getJSONArray("images"), new Gimages(obj.getInt("cover_image_id"), item.getId(), item.getImage(), item.getCreatedAt(), item.getUpdatedAt())));
                        } else {
                            item.setImages(CarsGimagesParsing(obj.getJSONArray("images"), new Gimages(0, item.getId(), item.getImage(), item.getCreatedAt(), item.getUpdatedAt())));
                        }
                    }

                    if (obj.has("user")) {
                        try {
                            // With org.json a JSON null is JSONObject.NULL rather than Java null,
                            // so getJSONObject throws; the empty catch then leaves the user unset
                            // without dropping the car.
                            if (obj.get("user") != null) {
                                item.setUser(UserParsing(obj.getJSONObject("user")));
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    cars.add(item);


                } catch (Exception e) {
                    Log.i("CarsJsonParsing", e.getMessage());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("CarsJsonParsing", e.getMessage());
        }
        return cars;
    }

    /**
     * Unlike CarsParsing, this does not read "confirm". Any failure stops parsing but the item is
     * still returned: fields set before the failing key keep their values and the rest stay at
     * defaults, e.g. a missing "phone" leaves phone, WhatsApp and everything after it unset.
     */
    public static CarsItem CarParsing(JSONObject obj) {
        CarsItem item = new CarsItem();
        JSONObject jsonObject;
        try {
            jsonObject = obj.getJSONObject("data");
            item.setId(jsonObject.getInt("id"));
            item.setName(jsonObject.getString("name"));
            item.setYear(jsonObject.getString("year"));
            item.setKilometers(new BigDecimal(jsonObject.getString("kilomters")).doubleValue());
            item.setTransimation((byte) jsonObject.getInt("transimation"));
            item.setImage("http://cars.example/storage/gimages/large/" + jsonObject.getString("cover_image"));
            item.setBody(jsonObject.getString("body"));
            item.setPrice(jsonObject.getDouble("price"));
            item.setCarStatus((byte) jsonObject.getInt("status"));
            item.setBrandId(jsonObject.getInt("brand_id"));
            item.setModelId(jsonObject.getInt("model_id"));
            item.setCityId(jsonObject.getInt("city_id"));
            item.setColorId(jsonObject.getInt("color_id"));
            item.setUserId(jsonObject.getInt("user_id"));
            item.setPhone(jsonObject.getString("phone"));
            item.setWhatsApp(jsonObject.getString("whatsup"));
            if (jsonObject.has("USD")) {
                item.setUSD(jsonObject.getInt("USD"));
            }
            if (jsonObject.has("SR")) {
                item.setSAR(jsonObject.getInt("SR"));
            }
            if (jsonObject.has("YER")) {
                item.setYER(jsonObject.getInt("YER"));
            }
            if (jsonObject.has("struct_id")) {
                item.setStructId(jsonObject.getInt("struct_id"));
            }
            item.setOilType((byte) jsonObject.getInt("oil_type"));
            if (jsonObject.has("currency")) {
                item.setCurrency(jsonObject.getInt("currency"));
            }
            if (jsonObject.has("boston")) {
                item.setPiston(jsonObject.getInt("boston"));
            }
            item.setCreatedAt(jsonObject.getString("created_at"));
            item.setUpdatedAt(jsonObject.getString("updated_at"));

            if (jsonObject.has("images")) {
                if (jsonObject.has("cover_image_id")) {

                    item.setImages(CarsGimagesParsing(jsonObject.getJSONArray("images"), new Gimages(jsonObject.getInt("cover_image_id"), item.getId(), item.getImage(), item.getCreatedAt(), item.getUpdatedAt())));
                } else {
                    item.setImages(CarsGimagesParsing(jsonObject.getJSONArray("images"), new Gimages(0, item.getId(), item.getImage(), item.getCreatedAt(), item.getUpdatedAt())));
                }
            }
            if (jsonObject.has("user")) {
                try {
                    if (jsonObject.get("user") != null)
                        item.setUser(UserParsing(jsonObject.getJSONObject("user")));
                } catch (Exception ignored) {
                }
            }

        } catch (Exception e) {
            Log.i("CarsJsonParsing", e.getMessage());
        }
        return item;
    }

    /**
     * The given cover item always becomes element 0 and is the only one marked main; the server's
     * images follow in array order.
     */
    private static ArrayList<Gimages> CarsGimagesParsing(JSONArray jsonArray, Gimages imagesItem) {
        ArrayList<Gimages> gimages = new ArrayList<>();
        gimages.add(imagesItem);
        gimages.get(0).setMain(true);
        try {
            // A JSON error partway through ends the loop, and the cover plus the images parsed so
            // far are still returned.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Gimages item = new Gimages();
                // The car id of each photo is taken from its "p_id" key.
                item.setCarId(obj.getInt("p_id"));
                item.setId(obj.getInt("id"));
                item.setName("http://cars.example/storage/gimages/large/" + obj.getString("name"));

                gimages.add(item);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gimages;
    }

    /**
     * Every key is optional. A value of the wrong type throws, and the user is returned with only
     * the fields set before that key.
     */
    private static User UserParsing(JSONObject obj) {
        User user = new User();
        try {
            if (obj.has("id"))
                user.setId(obj.getInt("id"));
            if (obj.has("name"))
                user.setName(obj.getString("name"));
            if (obj.has("tel"))
                user.setPhone(obj.getString("tel"));
            if (obj.has("image"))
                user.setImage("http://cars.example/storage/gimages/large/" + obj.getString("image"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

}
