/*
 * Turns a server response into Colors by reading id, code, name, created_at and updated_at from
 * each object in the data array and mapping them onto the camel-case fields.
 */
package software.solrivo.beta2.Colors;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorsJsonParsing {
    public static ArrayList<Colors> ColorsParsing(JSONObject response) {
        ArrayList<Colors> colors = new ArrayList<Colors>();
        try {
            JSONArray jsonArray = response.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Colors color = new Colors();
                color.setId(jsonObject.getInt("id"));
                color.setCode(jsonObject.getString("code"));
                color.setName(jsonObject.getString("name"));
                color.setCreatedAt(jsonObject.getString("created_at"));
                color.setUpdatedAt(jsonObject.getString("updated_at"));
                colors.add(color);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return colors;
    }
}
