/*
 * Wraps the app server's HTTP endpoints with the AndroidNetworking client. Most methods build a
 * form or multipart request against the base URL read from the local store, add the identity field
 * from Template, and hand the JSON reply or ANError straight to the caller's listener. Some also
 * delete uploaded temp files or drive the upload notification. getOpenData is the one method that
 * writes locally: it syncs four reference tables (brands, models, colors, structs) into their DB
 * helpers. It judges the outcome from the table contents once none of its four tagged requests is
 * still running.
 */
package software.solrivo.beta2.API;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import software.solrivo.beta2.API.CallBack.CallBack;
import software.solrivo.beta2.API.CallBack.SCallBack;
import software.solrivo.beta2.API.CallBack.UploadProgress;
import software.solrivo.beta2.Brands.BrandDB;
import software.solrivo.beta2.Brands.BrandsJsonParsing;
import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.Colors.ColorDB;
import software.solrivo.beta2.Colors.ColorsJsonParsing;
import software.solrivo.beta2.Cpanel.User.User;
import software.solrivo.beta2.Filter.FilterItem;
import software.solrivo.beta2.Model.ModelDB;
import software.solrivo.beta2.Model.ModelsJsonParsing;
import software.solrivo.beta2.MyApp;
import software.solrivo.beta2.Struct.StructDB;
import software.solrivo.beta2.Struct.StructsJsonParsing;
import software.solrivo.beta2.Utils.Utils;

public class GetAPI{

    /**
     * Evaluated when the instance is built, before the constructor body runs, so a later change to
     * the stored API URL reaches only new GetAPI instances. Every server path below is appended
     * directly to it, so it must end with a path separator.
     */
    private String URL = MyApp.getInstance().localDB.getApiUrl();
    /**
     * Local stores for the four reference tables that getOpenData reads dates from and fills.
     */
    private BrandDB brandDB;
    private ModelDB modelDB;
    private ColorDB colorDB;
    private StructDB structDB;
    /**
     * Kept for UpdateCarImage, which passes it to Utils.Bitmap2File when turning the processed
     * bitmap into an upload file.
     */
    private Context context;


    /**
     * The four DB helpers are created once here and shared by the getOpenData callbacks, which
     * read and write them after each reply arrives.
     */
    public GetAPI(Context context){
         brandDB = new BrandDB(context);
         modelDB = new ModelDB(context);
         colorDB = new ColorDB(context);
         structDB = new StructDB(context);
         this.context = context;
    }


    // api user events




    public void AddUser(String email,String password,String name,final JSONObjectRequestListener callBack){

        // Registration sends email, password and name as form fields. The inner listener forwards
        // both outcomes unchanged, so the caller's listener sees exactly what the server returned.
        AndroidNetworking.post(URL+"user/reg")
                .addBodyParameter(Template.User.email,email)
                .addBodyParameter(Template.User.password,password)
                .addBodyParameter(Template.User.name,name)
                .addBodyParameter(Template.identity,Template.identityPass)
                .setPriority(Priority.MEDIUM)
                .build()
               .getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject object) {
                    callBack.onResponse(object);
                }

                @Override
                public void onError(ANError anError) {
                    callBack.onError(anError);
                }
            });

    }

    public void LoginUser(String email,String password,final JSONObjectRequestListener callBack){

        // Same shape as AddUser without the name. Nothing here stores the reply; the caller's
        // listener gets it as is.
        AndroidNetworking.post(URL+"user/login")
                .addBodyParameter(Template.User.email,email)
                .addBodyParameter(Template.User.password,password)
                .addBodyParameter(Template.identity,Template.identityPass)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        callBack.onResponse(object);
                    }

                    @Override
                    public void onError(ANError anError) {
                        callBack.onError(anError);
                    }
                });

    }


    public void GetDate(final SCallBack callBack){
        // Goes to a fixed outside time service instead of URL and sends no identity field.
        AndroidNetworking.get("https://time-service.example/getTime")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            // A missing or non-numeric "date" throws JSONException, which is
                            // turned into onFailure with its message, so the caller gets one of
                            // the two callbacks either way.
                            callBack.onSuccess(object.getLong("date"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network and HTTP errors arrive here instead of onResponse, and only the
                        // message text is passed on.
                        callBack.onFailure(anError.getMessage());
                    }
                });
    }

    // api car get methods

    public void GetCarsFilter(FilterItem filterItem,int lastID,final JSONObjectRequestListener callBack){
        Log.i("last_id",lastID+"");
        // Each numeric filter value becomes text by concatenation with an empty string, so an int
        // 0 goes out as "0". The year bounds are passed as they are. lastID is sent under
        // "last_id", beside the filter fields.
        AndroidNetworking.post(URL+"cars/filter2")
                .addBodyParameter(Template.identity,Template.identityPass)
                .addBodyParameter(Template.Filter.brand,""+filterItem.getBrandId())
                .addBodyParameter(Template.Filter.city,""+filterItem.getCityId())
                .addBodyParameter(Template.Filter.model,""+filterItem.getModelId())
                .addBodyParameter(Template.Filter.FromYear,filterItem.getFromYear())
                .addBodyParameter(Template.Filter.ToYear,filterItem.getToYear())
                .addBodyParameter(Template.Filter.FromPrice,""+filterItem.getFromPrice())
                .addBodyParameter(Template.Filter.ToPrice,""+filterItem.getToPrice())
                .addBodyParameter(Template.Filter.Fromkilo,""+filterItem.getFromKilometers())
                .addBodyParameter(Template.Filter.Tokilo,""+filterItem.getToKilometers())
                .addBodyParameter(Template.Filter.transimation,""+filterItem.getTransimation())
                .addBodyParameter(Template.Filter.status,""+filterItem.getCarStatus())
                .addBodyParameter(Template.Filter.color,""+filterItem.getColorId())
                .addBodyParameter(Template.Filter.oil_type,""+filterItem.getOilType())
                .addBodyParameter(Template.Filter.name,""+filterItem.getName())
                .addBodyParameter(Template.Filter.sort,""+filterItem.getSort())
                .addBodyParameter(Template.Filter.currency,""+filterItem.getCurrency())
                .addBodyParameter("last_id",""+lastID)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        callBack.onResponse(object);
                    }

                    @Override
                    public void onError(ANError anError) {

                        callBack.onError(anError);
                        // Logging comes after the callback, so if the caller's onError throws, the
                        // message is not logged.
                        Log.i("ANError",""+anError.getMessage());
                    }
                });
    }

    public void EditUser(User user, final File file , UploadProgressListener listener, final JSONObjectRequestListener callBack){


        // Sends the profile fields as multipart text parts with file as the image part. The
        // listener receives byte progress during the upload. The "EditUser" tag lets
        // AndroidNetworking cancel or query this upload by tag.
        AndroidNetworking.upload(URL+"user/edit")
                .addMultipartParameter(Template.identity,Template.identityPass)
                .addMultipartParameter(Template.id,""+user.getId())
                .addMultipartParameter(Template.User.name,user.getName())
                .addMultipartParameter(Template.User.password,user.getPassword())
                .addMultipartParameter(Template.User.type,""+user.getType())
                .addMultipartParameter(Template.User.telphone,user.getPhone())
                .addMultipartParameter(Template.User.whatsApp,""+user.getWhatsApp())
                .addMultipartFile(Template.User.image,file)
                .setPriority(Priority.IMMEDIATE)
                .setTag("EditUser")
                .build()
                .setUploadProgressListener(listener)
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject object) {
                            // The file is removed only after a successful reply. On error it stays
                            // in place, so the same File can be sent again.
                            file.delete();
                            // The caller is told after the delete attempt, so its onResponse runs
                            // once the file has been handed to delete.
                            callBack.onResponse(object);
                        }

                        @Override
                        public void onError(ANError anError) {

                            callBack.onError(anError);

                        }
                    });

    }

    public void EditUser(User user,final JSONObjectRequestListener callBack){
        // Sends the same fields to the same endpoint as the multipart overload, but as a plain
        // form post with no image part.
        AndroidNetworking.post(URL+"user/edit")
                .addBodyParameter(Template.identity,Template.identityPass)
                .addBodyParameter(Template.id,""+user.getId())
                .addBodyParameter(Template.User.name,user.getName())
                .addBodyParameter(Template.User.password,user.getPassword())
                .addBodyParameter(Template.User.type,""+user.getType())
                .addBodyParameter(Template.User.telphone,user.getPhone())
                .addBodyParameter(Template.User.whatsApp,""+user.getWhatsApp())
                .setPriority(Priority.IMMEDIATE)
                .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                    public void onResponse(JSONObject object) {
                     callBack.onResponse(object);
                     }

                    @Override
                    public void onError(ANError anError) {
                    callBack.onError(anError);
                    }
                    });


    }

    public void GetCarsUser(int userId,final JSONObjectRequestListener callBack){
        // Posts the given id under the generic "id" key to the "user" path and forwards the JSON
        // reply.
        AndroidNetworking.post(URL+"user")
                .addBodyParameter(Template.identity,Template.identityPass)
                .addBodyParameter(Template.id,""+userId)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        callBack.onResponse(object);
                    }

                    @Override
                    public void onError(ANError anError) {
                        callBack.onError(anError);
                    }
                });
    }



    public void DeleteCarUser(int carId,final JSONObjectRequestListener callBack){
        // The owner id comes from the user held in localDB, not from an argument. getId is called
        // on it directly, so localDB must return a user here. The car goes under "cid".
        AndroidNetworking.post(URL+"cars/delete")
                .addBodyParameter(Template.identity,Template.identityPass)
                .addBodyParameter(Template.User.id,""+MyApp.getInstance().localDB.getUser().getId())
                .addBodyParameter(Template.Car.id,""+carId)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        callBack.onResponse(object);
                    }

                    @Override
                    public void onError(ANError anError) {
                        callBack.onError(anError);
                    }
                });
    }

    public void EditCar(CarsItem carsItem , Map<String,File> images, UploadProgressListener progressListener, final JSONObjectRequestListener callBack)
    {
        // Sends the whole car record plus the current user id as multipart parts. The car id goes
        // under "id" and the user id under "uid". Each map entry becomes one file part named by
        // its key. Kilometers are sent with commas stripped, so a value rendered as "12,500" goes
        // out as "12500".
        AndroidNetworking.upload(URL+"cars/editcars")
                .addMultipartParameter(Template.identity,Template.identityPass)
                .addMultipartParameter(Template.User.id,""+MyApp.getInstance().localDB.getUser().getId())
                .addMultipartParameter(Template.id,""+carsItem.getId())
                .addMultipartParameter(Template.Car.name,carsItem.getName())
                .addMultipartParameter(Template.Car.year,carsItem.getYear())
                .addMultipartParameter(Template.Car.kilo,(carsItem.getKilometers()+"").replaceAll(",",""))
                .addMultipartParameter(Template.Car.transimation,""+carsItem.getTransimation())
                .addMultipartParameter(Template.Car.body,carsItem.getBody())
                .addMultipartParameter(Template.Car.price,""+carsItem.getPrice())
                .addMultipartParameter(Template.Car.status,""+carsItem.getCarStatus())
                .addMultipartParameter(Template.Car.brand_id,""+carsItem.getBrandId())
                .addMultipartParameter(Template.Car.model_id,""+carsItem.getModelId())
                .addMultipartParameter(Template.Car.city_id,""+carsItem.getCityId())
                .addMultipartParameter(Template.Car.brand_id,""+carsItem.getBrandId())
                .addMultipartParameter(Template.Car.color_id,""+carsItem.getColorId())
                .addMultipartParameter(Template.Car.oil_type,""+carsItem.getOilType())
                .addMultipartParameter(Template.Car.phone,carsItem.getPhone())
                .addMultipartParameter(Template.Car.whatsapp,carsItem.getWhatsApp())
                .addMultipartParameter(Template.Car.Piston,""+carsItem.getPiston())
                .addMultipartParameter("currency",""+carsItem.getCurrency())
                .addMultipartFile(images)
                .setTag("EditTest")
                .build()
                .setUploadProgressListener(progressListener)
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        // Unlike addCar, no image files are deleted here on either outcome; the
                        // caller keeps ownership of them.
                        callBack.onResponse(object);
                    }

                    @Override
                    public void onError(ANError anError) {
                    callBack.onError(anError);
                    }
                });
    }



    // api car image methods


    public void DeleteCarImage(int imageId,int carId,final JSONObjectRequestListener callBack){

        // The image is identified by the user, car and image ids together, sent as "uid", "cid"
        // and "iid".
        AndroidNetworking.post(URL+"user/items/gimages/delete")
                .addBodyParameter(Template.identity,Template.identityPass)
                .addBodyParameter(Template.User.id,""+MyApp.getInstance().localDB.getUser().getId())
                .addBodyParameter(Template.Car.id,""+carId)
                .addBodyParameter(Template.imageId,""+imageId)
                .setPriority(Priority.IMMEDIATE).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        callBack.onResponse(object);
                    }

                    @Override
                    public void onError(ANError anError) {
                     callBack.onError(anError);
                    }
                });
    }


    /**
     * Creates a car record by multipart upload. Here the user id goes under "id", while EditCar
     * uses "id" for the car and "uid" for the user. Kilometers are sent without the comma
     * stripping that EditCar does. The images map gives one file part per entry, and those files
     * are deleted once the server answers, whether it succeeds or fails.
     */
    public void addCar(CarsItem carsItem,final Map<String,File> images, final JSONObjectRequestListener callBack, final UploadProgress progress)
    {




        AndroidNetworking.upload(URL+"cars/create")
                .addMultipartParameter(Template.identity,Template.identityPass)
                .addMultipartParameter(Template.id,""+MyApp.getInstance().localDB.getUser().getId())
                .addMultipartParameter(Template.Car.name,carsItem.getName())
                .addMultipartParameter(Template.Car.year,carsItem.getYear())
                .addMultipartParameter(Template.Car.kilo,""+carsItem.getKilometers())
                .addMultipartParameter(Template.Car.transimation,""+carsItem.getTransimation())
                .addMultipartParameter(Template.Car.body,carsItem.getBody())
                .addMultipartParameter(Template.Car.price,""+carsItem.getPrice())
                .addMultipartParameter(Template.Car.status,""+carsItem.getCarStatus())
                .addMultipartParameter(Template.Car.brand_id,""+carsItem.getBrandId())
                .addMultipartParameter(Template.Car.model_id,""+carsItem.getModelId())
                .addMultipartParameter(Template.Car.city_id,""+carsItem.getCityId())
                .addMultipartParameter(Template.Car.brand_id,""+carsItem.getBrandId())
                .addMultipartParameter(Template.Car.color_id,""+carsItem.getColorId())
                .addMultipartParameter(Template.Car.oil_type,""+carsItem.getOilType())
                .addMultipartParameter(Template.Car.phone,carsItem.getPhone())
                .addMultipartParameter(Template.Car.Piston,""+carsItem.getPiston())
                .addMultipartParameter(Template.Car.whatsapp,carsItem.getWhatsApp())
                .addMultipartParameter("currency",""+carsItem.getCurrency())
                .addMultipartFile(images).setTag("uploadTest").build()
                .setUploadProgressListener((bytesUploaded, totalBytes) -> {

                    // Percentage from the byte counts: 512 of 2048 bytes gives (512/2048)*100 =
                    // 25. With totalBytes 0 and nothing sent, the float division yields NaN, which
                    // the int cast turns into 0.
                    int progressCount = (int)(((float)bytesUploaded / (float)totalBytes) * 100.0f);
                    // Values above 98 are held back, so this listener never reports 99 or 100. The
                    // bar reaches 100 only in onResponse, after the server has answered, not
                    // merely when the last byte is sent.
                    if (progressCount<=98)
                    {
                        progress.onProgress(progressCount);
                        // The notification bar in MyApp mirrors the same percentage the caller
                        // receives.
                        MyApp.getInstance().updateNotificationBar(progressCount);
                    }

                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                           // Order matters: the bar is completed and the temp files removed before
                           // the caller runs. An exception in any of these three steps is caught
                           // and only printed, so if an earlier step throws, the caller's
                           // onResponse is never reached.
                           MyApp.getInstance().updateNotificationBar(100);
                           Utils.DeleteFiles(images);
                           callBack.onResponse(object);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Files are deleted on failure too, so a retry needs fresh files from the
                        // caller. The notification bar is left at its last progress value.
                        Utils.DeleteFiles(images);
                        callBack.onError(anError);
                    }
                });
    }

    public void UpdateCarImage(Image image,int imageId, int carId,UploadProgressListener progressListener,final JSONObjectRequestListener callBack){

        File file = new File(image.path);

        // The image part is built on the calling thread before the request is queued. The file at
        // image.path is decoded with BitmapFactory and passed with its path to
        // Utils.checkImageDirection. The resulting bitmap is then written to a file by
        // Utils.Bitmap2File using context. Decoding a large photo therefore costs time on the
        // caller's thread.
        AndroidNetworking.upload(URL+"user/items/gimages/edit")
                .addMultipartParameter(Template.identity,Template.identityPass)
                .addMultipartParameter(Template.User.id,""+MyApp.getInstance().localDB.getUser().getId())
                .addMultipartParameter(Template.Car.id,""+carId)
                .addMultipartParameter(Template.imageId,""+imageId)
                .addMultipartFile(Template.Car.image,
                        Utils.Bitmap2File(
                                Utils.checkImageDirection(file.getAbsolutePath(),
                                        BitmapFactory.decodeFile(file.getAbsolutePath())
                                ),context))
                .setPriority(Priority.IMMEDIATE).build()
                .setUploadProgressListener(progressListener)
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                       callBack.onResponse(object);
                    }

                    @Override
                    public void onError(ANError anError) {
                    callBack.onError(anError);
                    }
                });


    }

    public void ChangeMainImage(int imageId,int carId,final JSONObjectRequestListener callBack){
        // Sends the same three identifying fields as DeleteCarImage to a different path and
        // forwards the reply unchanged.
        AndroidNetworking.post(URL+"cars/image/change")
                .addBodyParameter(Template.identity,Template.identityPass)
                .addBodyParameter(Template.User.id,""+MyApp.getInstance().localDB.getUser().getId())
                .addBodyParameter(Template.Car.id,""+carId)
                .addBodyParameter(Template.imageId,""+imageId)
                .setPriority(Priority.IMMEDIATE).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        callBack.onResponse(object);
                    }

                    @Override
                    public void onError(ANError anError) {
                     callBack.onError(anError);
                    }
                });
    }


    /**
     * Reads each table's getMaxDate in the background, then fires four GETs tagged brand, model,
     * color and struct. Whichever request ends with no other tag still running decides the
     * outcome. onSuccess requires the other three tables to be non-empty. onFailure gets a label
     * naming the request that decided.
     */
    @SuppressLint("StaticFieldLeak")
    public void getOpenData(final CallBack callBack)
    {



        // The background thread only reads the dates and queues the requests. doInBackground
        // returns right after, and each callback runs later when its own reply or error arrives.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The dates are read before any request starts: each callback takes the requests
                // not yet started for finished ones, so a fast answer must not come in between.
                String brandDate = brandDB.getMaxDate(), modelDate = modelDB.getMaxDate(),
                        colorDate = colorDB.getMaxDate(), structDate = structDB.getMaxDate();

                // The path is cars/<segment>/next/<value from getMaxDate>. The tag set here is
                // what the other three callbacks poll with isRequestRunning, so it must equal
                // Template.brand exactly.
                AndroidNetworking.get(URL+"cars/"+Template.brand+"/next/"+ brandDate)
                        .setPriority(Priority.IMMEDIATE)
                        .setTag(Template.brand)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject object) {
                                // Rows from the reply are inserted before the check, so any later
                                // callback that counts this table sees them.
                                brandDB.InsertBrands(BrandsJsonParsing.BrandsParsing(object));
                                // Only a callback that finds no other tag running goes on to
                                // decide. For example, if model, color and struct have already
                                // ended, the brand reply is last and reports the result. Earlier
                                // finishers return without calling back.
                                if (!AndroidNetworking.isRequestRunning(Template.model)&&!AndroidNetworking.isRequestRunning(Template.color)&&!AndroidNetworking.isRequestRunning("struct"))
                                {
                                    // Only the other three tables are counted here. One empty
                                    // table among them means failure labelled with the brand tag.
                                    if (modelDB.getAllModels().size()>0&&colorDB.getAllColors().size()>0&&structDB.getAllStructs().size()>0)
                                    {
                                        callBack.onSuccess();

                                    }else
                                        {
                                            callBack.onFailure(Template.brand);

                                        }
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                               // A failed brand request with an empty brand table reports failure
                               // at once, whatever the other requests are doing. If rows are
                               // already stored, they are kept and the callback falls through to
                               // the same last-finisher check as onResponse.
                               if (brandDB.getAllBrand().size()==0)
                               {
                                   callBack.onFailure(Template.brand);

                               }else
                                   {
                                       if (!AndroidNetworking.isRequestRunning(Template.model)&&!AndroidNetworking.isRequestRunning(Template.color)&&!AndroidNetworking.isRequestRunning("struct"))
                                       {
                                           if (modelDB.getAllModels().size()>0&&colorDB.getAllColors().size()>0&&structDB.getAllStructs().size()>0)
                                           {
                                               callBack.onSuccess();

                                           }else
                                           {
                                               callBack.onFailure(Template.brand);

                                           }
                                       }
                                   }

                            }
                        });




                // Same pattern as the brand request with the roles rotated: model rows are
                // inserted, and brand, color and struct are the tags and tables checked.
                AndroidNetworking.get(URL+"cars/"+Template.model+"/next/"+ modelDate)
                        .setPriority(Priority.IMMEDIATE)
                        .setTag(Template.model)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject object) {
                                modelDB.InsertModels(ModelsJsonParsing.ModelsParsing(object));
                                if (!AndroidNetworking.isRequestRunning(Template.brand)&&!AndroidNetworking.isRequestRunning(Template.color)&&!AndroidNetworking.isRequestRunning("struct"))
                                {
                                    if (brandDB.getAllBrand().size()>0&&colorDB.getAllColors().size()>0&&structDB.getAllStructs().size()>0)
                                    {
                                        callBack.onSuccess();

                                    }else
                                    {
                                        callBack.onFailure(Template.model);

                                    }
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // As with brands, an error ends the sync at once only when the
                                // model table holds nothing.
                                if (modelDB.getAllModels().size()==0)
                                {
                                    callBack.onFailure(Template.model);

                                }else
                                {
                                    if (!AndroidNetworking.isRequestRunning(Template.brand)&&!AndroidNetworking.isRequestRunning(Template.color)&&!AndroidNetworking.isRequestRunning("struct"))
                                    {
                                        if (brandDB.getAllBrand().size()>0&&colorDB.getAllColors().size()>0&&structDB.getAllStructs().size()>0)
                                        {
                                            callBack.onSuccess();

                                        }else
                                        {
                                            callBack.onFailure(Template.model);

                                        }
                                    }
                                }
                            }
                        });


                // Color request. Its failure label appends colorDB.getMaxDate() after "color",
                // whereas brand and model pass only the tag.
                AndroidNetworking.get(URL+"cars/"+Template.color+"/next/"+ colorDate)
                        .setPriority(Priority.IMMEDIATE)
                        .setTag(Template.color)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject object) {
                                colorDB.InsertColors(ColorsJsonParsing.ColorsParsing(object));
                                if (!AndroidNetworking.isRequestRunning(Template.model)&&!AndroidNetworking.isRequestRunning(Template.brand)&&!AndroidNetworking.isRequestRunning("struct"))
                                {
                                    if (modelDB.getAllModels().size()>0&&brandDB.getAllBrand().size()>0&&structDB.getAllStructs().size()>0)
                                    {
                                        callBack.onSuccess();

                                    }else
                                    {
                                        callBack.onFailure("color  "+ colorDB.getMaxDate());


                                    }
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // An empty color table after an error reports failure without
                                // waiting for the other three requests.
                                if (colorDB.getAllColors().size()==0)
                                {
                                    callBack.onFailure("color  "+ colorDB.getMaxDate());


                                }else
                                {
                                    if (!AndroidNetworking.isRequestRunning(Template.model)&&!AndroidNetworking.isRequestRunning(Template.brand)&&!AndroidNetworking.isRequestRunning("struct"))
                                    {
                                        if (modelDB.getAllModels().size()>0&&brandDB.getAllBrand().size()>0&&structDB.getAllStructs().size()>0)
                                        {
                                            callBack.onSuccess();

                                        }else
                                        {
                                            callBack.onFailure("color  "+ colorDB.getMaxDate());


                                        }
                                    }
                                }
                            }
                        });


                // Template has no constant for structs, so the literal "struct" serves as path
                // segment and tag here. The same literal must appear in every isRequestRunning
                // check.
                AndroidNetworking.get(URL+"cars/"+"struct"+"/next/"+ structDate)
                        .setPriority(Priority.IMMEDIATE)
                        .setTag("struct")
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject object) {
                                structDB.InsertStructs(StructsJsonParsing.StructsParsing(object));
                                if (!AndroidNetworking.isRequestRunning(Template.model)&&!AndroidNetworking.isRequestRunning(Template.color)&&!AndroidNetworking.isRequestRunning(Template.brand))
                                {
                                    if (modelDB.getAllModels().size()>0&&colorDB.getAllColors().size()>0&&brandDB.getAllBrand().size()>0)
                                    {
                                        callBack.onSuccess();

                                    }else
                                    {
                                        callBack.onFailure("struct   "+ structDB.getMaxDate());

                                    }
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // An empty struct table after an error reports failure at once,
                                // labelled "struct" plus the table's current max date.
                                if (structDB.getAllStructs().size()==0)
                                {
                                    callBack.onFailure("struct   "+ structDB.getMaxDate());

                                }else
                                {
                                    if (!AndroidNetworking.isRequestRunning(Template.model)&&!AndroidNetworking.isRequestRunning(Template.color)&&!AndroidNetworking.isRequestRunning(Template.brand))
                                    {
                                        if (modelDB.getAllModels().size()>0&&colorDB.getAllColors().size()>0&&brandDB.getAllBrand().size()>0)
                                        {
                                            callBack.onSuccess();

                                        }else
                                        {
                                            callBack.onFailure("struct   "+ structDB.getMaxDate());

                                        }
                                    }
                                }
                            }
                        });

                // Returns as soon as the requests are queued; results reach the caller only
                // through callBack.
                return null;
            }
        }.execute();

    }



}
