package software.solrivo.beta2.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelsJsonParsing {

    /**
     * A missing "data" array gives an empty list. If one item fails to parse, the models before it
     * are still returned and the rest are dropped.
     */
    public static ArrayList<Model> ModelsParsing(JSONObject object) {
        ArrayList<Model> list = new ArrayList<>();
        try {
            JSONArray jsonArray = object.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Model model = new Model();
                model.setId(jsonObject.getInt("id"));
                model.setBrandId(jsonObject.getInt("brand_id"));
                model.setName(jsonObject.getString("name"));
                model.setCreatedAt(jsonObject.getString("created_at"));
                model.setUpdatedAt(jsonObject.getString("updated_at"));
                list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
