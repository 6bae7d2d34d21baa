/*
 * Lists the field names, tags and path pieces the API client sends, so request code and server
 * agree on one spelling. Nested interfaces group the keys for users, cars and the car filter.
 * Interface constants are implicitly public static final, so callers read them as Template.Car.id
 * and the like.
 */
package software.solrivo.beta2.API;

public interface Template {
      // User template
      interface User{
           String id = "uid";
           String name = "name";
           String email = "email";
           String image = "image";
           String type = "type";
           String telphone = "tel";
           String password = "password";
           String whatsApp = "whatsup";

      }

      // Car template
      interface Car{
            String image = "image";
            String id = "cid";
            String name = "name";
            String year = "year";
            String kilo = "kilo";
            String transimation = "transimation";
            String body = "body";
            String price = "price";
            String status = "status";
            String brand_id = "brand_id";
            String model_id = "model_id";
            String city_id = "city_id";
            String color_id = "color_id";
            String oil_type = "oil_type";
            String phone = "phone";
            String whatsapp = "whatsapp";
            /**
             * The Java name and the sent key differ: the server sees "boston". The constant can be
             * renamed, but the value must stay.
             */
            String Piston = "boston";


      }

      // general template
      String identity = "identity";
      /**
       * Sent under the identity key with every form and multipart request in GetAPI; the GET
       * requests there omit it.
       */
      String identityPass = "IDENTITY_PASS_PLACEHOLDER";
      /**
       * Generic "id" key. GetAPI uses it for the user in some requests and for the car in others,
       * while User.id sends "uid".
       */
      String id = "id";
      String imageId = "iid";
      String city = "city";
      /**
       * These three also serve as getOpenData's URL path segments and request tags, so changing
       * one changes both the endpoint and the tag.
       */
      String brand = "brand";
      String model = "model";
      String color = "color";


      //filter Template

      interface Filter{
            String brand = "brand";
            String city = "city";
            String model = "model";
            String FromYear = "fromyear";
            String ToYear = "toyear";
            String FromPrice = "fromprice";
            String ToPrice = "toprice";
            String Fromkilo = "fromkm";
            String Tokilo = "tokm";
            String transimation = "transimation";
            String status = "status";
            String color = "color";
            String oil_type = "oil_type";
            String name = "name";
            String sort = "sort";
            String currency = "currency";

      }


      /**
       * Sort choices as byte codes 0 through 2.
       */
      interface Sort{
            byte New = 0;
            byte MinPrice = 1;
            byte MaxPrice = 2;
      }

}
