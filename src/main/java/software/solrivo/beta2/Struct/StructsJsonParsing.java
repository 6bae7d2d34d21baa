/*
 * Turns a server JSON response into Struct objects, reading each element of its "data" array and
 * mapping icon to image and created_at/updated_at to the two timestamps.
 */
package software.solrivo.beta2.Struct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StructsJsonParsing {
    // parshing structs from json data
    public static ArrayList<Struct> StructsParsing(JSONObject jsonObject) {
        ArrayList<Struct> data = new ArrayList<>();// list of parsed structs to return

        try {
            // A missing "data" array, or a missing or wrongly typed field in any element, throws
            // and ends the loop. The list then holds only the structs parsed before that element,
            // and it is never null.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            int count = 0;
            while (count < jsonArray.length()) {
                JSONObject structObj = jsonArray.getJSONObject(count);
                Struct mStruct = new Struct();
                mStruct.setId(structObj.getInt("id"));
                mStruct.setImage(structObj.getString("icon"));
                mStruct.setName(structObj.getString("name"));
                mStruct.setCreatedAt(structObj.getString("created_at"));
                mStruct.setUpdatedAt(structObj.getString("updated_at"));
                data.add(mStruct);
                count++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
