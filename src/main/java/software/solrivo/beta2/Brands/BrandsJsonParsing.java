/*
 * Turns a JSON response whose data array holds brand objects into Brands, mapping order_by to sort
 * and prefixing icon with the media storage address to form the image.
 */
package software.solrivo.beta2.Brands;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandsJsonParsing {

    public static ArrayList<Brands> BrandsParsing(JSONObject object) {
        ArrayList<Brands> list = new ArrayList<>();
        try {
            // A missing or non-array data key throws here, so the method returns an empty list.
            JSONArray jsonArray = object.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Brands brands = new Brands();
                brands.setId(jsonObject.getInt("id"));
                brands.setImage("http://media.example/storage/brand/" +jsonObject.getString("icon"));
                brands.setName(jsonObject.getString("name"));
                brands.setSort(jsonObject.getInt("order_by"));
                brands.setCreatedAt(jsonObject.getString("created_at"));
                brands.setUpdatedAt(jsonObject.getString("updated_at"));
                list.add(brands);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
