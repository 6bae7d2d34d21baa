/*
 * Lets the signed-in user edit their stored name, phone, WhatsApp number, password and profile
 * picture, then save the changes to the server. onCreate loads the user from local storage, fills
 * the text views and wires each to showEditDialog, which changes the in-memory user. The bottom
 * sheet offers camera capture through Pix or gallery picking through AlbumSelectActivity, and
 * onActivityResult stores the chosen image in the file field. Saving sends a plain edit request
 * when file is null and a progress-tracked upload otherwise. On success the server's user fields
 * are merged into local storage and the screen closes.
 */
package software.solrivo.beta2.Cpanel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import software.solrivo.beta2.API.GetAPI;
import software.solrivo.beta2.Cpanel.User.User;
import software.solrivo.beta2.Cpanel.fxn.pix.Pix;
import software.solrivo.beta2.MyApp;
import software.solrivo.beta2.R;
import software.solrivo.beta2.Utils.CircleTransform;
import software.solrivo.beta2.Utils.LoadView;
import software.solrivo.beta2.Utils.Utils;

public class EditUserActivity extends AppCompatActivity {
  /**
   * Request code for the Pix camera screen, checked in onActivityResult. Gallery picks use the
   * literal 2000 instead.
   */
  private static final int camImages = 1009;

  private BottomSheetBehavior bottomSheetBehavior;
  private TextView userName;
  private ImageView profileImage;
  private TextView phone;
  private TextView whatsApp;
  private TextView password;
  /**
   * The home item is the up arrow enabled in onCreate, so pressing it just closes the screen
   * without saving pending edits.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The in-memory copy that the dialogs change. Nothing is sent or stored locally until the save
   * button succeeds.
   */
  User user;
  GetAPI getAPI;
  LoadView loadView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_user);
    Toolbar toolbar = findViewById(R.id.mainToolbar);

    getAPI = new GetAPI(EditUserActivity.this);

    // Read once here. Later reads of localDB in this method still see the values saved before any
    // edit.
    user = MyApp.getInstance().localDB.getUser();

    setSupportActionBar(toolbar);
    RelativeLayout addImageBottomSheet  = findViewById(R.id.add_image_bottom_sheet);
    bottomSheetBehavior = BottomSheetBehavior.from(addImageBottomSheet);

    // Tapping the sheet's own background collapses it, so the sheet can be dismissed without
    // choosing a source.
    addImageBottomSheet.setOnClickListener(v -> {
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    });

    loadView = findViewById(R.id.load_view);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
      getSupportActionBar().show();
    }

    profileImage = findViewById(R.id.profile_image);


    // With no stored image URL, a round placeholder shows the name's first letter, upper-cased, on
    // a random Material color, so its color may differ on each visit.
    if (Utils.notEmpty(MyApp.getInstance().localDB.getUser().getImage())) {
      Picasso.get().load(MyApp.getInstance().localDB.getUser().getImage()).transform(new CircleTransform()).into(profileImage);
    }
    else {
      ColorGenerator generator = ColorGenerator.MATERIAL;
      TextDrawable drawable = TextDrawable.builder()
          .beginConfig()
          .textColor(Color.WHITE)
          .bold()
          .toUpperCase()
          .endConfig()
          .buildRound(""+MyApp.getInstance().localDB.getUser().getName().charAt(0), generator.getRandomColor());
      profileImage.setImageDrawable(drawable);
    }
    userName = findViewById(R.id.user_name);
    phone = findViewById(R.id.phone);
    whatsApp = findViewById(R.id.whatsapp);
    password = findViewById(R.id.password);
    TextView password_lable = findViewById(R.id.password_lable);

    // Empty fields keep the layout's default text rather than showing a blank.
    if (Utils.notEmpty(user.getName())) userName.setText(user.getName());
    if (Utils.notEmpty(user.getPhone()))phone.setText(user.getPhone());
    if (Utils.notEmpty(user.getWhatsApp())) whatsApp.setText(user.getWhatsApp());
    if (Utils.notEmpty(user.getPassword())) password.setText(user.getPassword());

    userName.setOnClickListener(view -> {
      showEditDialog("قم بإدخال اسم المستخدم",  1);
    });
    phone.setOnClickListener(view -> {
      showEditDialog("قم بإدخال رقم الهاتف",  2);
    });
    whatsApp.setOnClickListener(view -> {
      showEditDialog("قم بإدخال رقم الواتس اب",  3);
    });
    password.setOnClickListener(view -> {
      showEditDialog("قم بإدخال كلمة المرور",  4);
    });

    // When the email and password are equal, the password row is hidden entirely. Any exception,
    // such as a null email, is swallowed and leaves both views visible.
    try {
      if (user.getEmail().equals(user.getPassword())) {
        password_lable.setVisibility(View.GONE);
        password.setVisibility(View.GONE);
      }
    }
    catch (Exception e) {
    }

    // Toggles between expanded and collapsed. Any other sheet state, such as dragging or settling,
    // ignores the tap.
    findViewById(R.id.imageView).setOnClickListener(view -> {
      if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
      }
      else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      }
    });

    findViewById(R.id.add_cam_image).setOnClickListener(view -> {
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
      // The captured image comes back to onActivityResult under camImages.
      Pix.start(EditUserActivity.this, camImages, 1);
    });

    findViewById(R.id.add_pick_image).setOnClickListener(view -> {
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

      // Runtime storage permission exists only from API 23. Older devices grant it at install and
      // go straight to the gallery.
      if (Build.VERSION.SDK_INT >= 23) {
        if (ContextCompat.checkSelfPermission(EditUserActivity.this
            , Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
          // Request code 0 makes onRequestPermissionsResult open the gallery once the user grants
          // storage.
          ActivityCompat.requestPermissions(EditUserActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
        else {
          // The limit extra of 1 lets the user pick only one image, matching onActivityResult,
          // which reads only the first.
          startActivityForResult(new Intent(EditUserActivity.this, AlbumSelectActivity.class).putExtra("limit", 1), 2000);
        }
      }
      else {
        startActivityForResult(new Intent(EditUserActivity.this, AlbumSelectActivity.class).putExtra("limit", 1), 2000);

      }
    });

    // A null file means no new picture was chosen, so only the text fields are sent. Otherwise the
    // upload overload is used with progress reporting.
    findViewById(R.id.save_user).setOnClickListener(view -> {
      if (file == null) {
        loadView.show();
        loadView.showLoad();
        // The listener closes over the field user, not the JSON object declared inside onResponse
        // with the same name.
        getAPI.EditUser(user, new JSONObjectRequestListener() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              // The edited user, including any new password, is saved first. It is then re-read
              // and overwritten with the server's id, name, image, tel and whatsup values, so the
              // server wins for those fields.
              MyApp.getInstance().localDB.setUser(user);
              JSONObject user = response.getJSONObject("user");
              User user2 = MyApp.getInstance().localDB.getUser();
              user2.setId(user.getInt("id"));
              user2.setName(user.getString("name"));
              // The server sends only an image name. It becomes a full URL only when non-empty, so
              // an empty value keeps the previous image.
              if (Utils.notEmpty(user.getString("image"))) user2.setImage("http://app.example/storage/gimages/large/" + user.getString("image"));
              user2.setPhone(user.getString("tel"));
              user2.setWhatsApp(user.getString("whatsup"));
              MyApp.getInstance().localDB.setUser(user2);
              Toasty.info(getApplicationContext(), response.getString("data"), Toast.LENGTH_LONG).show();
              loadView.hide();
              finish();
            } catch (JSONException e) {
              e.printStackTrace();
              // A response missing any of these keys leaves the screen open with the error view
              // instead of closing.
              loadView.showError();
            }
          }

          @Override
          public void onError(ANError anError) {
            loadView.showError();
            // The retry handler is attached only after a failure. It repeats the same request with
            // the same user, and a second failure only shows the error again.
            loadView.setOnErrorViewClickListener(() -> {
              loadView.showLoad();
              getAPI.EditUser(user, new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                  try {
                    MyApp.getInstance().localDB.setUser(user);
                    JSONObject user = response.getJSONObject("user");
                    User user2 = MyApp.getInstance().localDB.getUser();
                    user2.setId(user.getInt("id"));
                    user2.setName(user.getString("name"));
                    if (Utils.notEmpty(user.getString("image"))) user2.setImage("http://app.example/storage/gimages/large/" + user.getString("image"));
                    user2.setPhone(user.getString("tel"));
                    user2.setWhatsApp(user.getString("whatsup"));
                    MyApp.getInstance().localDB.setUser(user2);
                    Toasty.info(getApplicationContext(), response.getString("data"), Toast.LENGTH_LONG).show();
                    loadView.hide();
                    finish();
                  } catch (JSONException e) {
                    e.printStackTrace();
                    loadView.showError();
                  }
                }

                @Override
                public void onError(ANError anError) {
                  loadView.showError();

                }
              });
            });
          }
        });
      }
      else {
        loadView.show();
        loadView.showUpload();
        // Cancel aborts any AndroidNetworking request tagged EditUser and hides the overlay. Hide
        // only hides the overlay and lets the upload continue.
        loadView.setOnUploadCancelViewClickListener(() -> {
          AndroidNetworking.cancel("EditUser");
          loadView.hide();
        });
        loadView.setOnUploadHideViewClickListener(() -> {
          loadView.hide();
        });

        loadView.setUploadMessage("يتم الان تعديل حسابك");
        getAPI.EditUser(user, file, (bytesUploaded, totalBytes) -> {
          // For example, 512 of 1024 bytes gives 0.5 × 100 = 50. If totalBytes is 0, the float
          // division yields Infinity, which casts to Integer.MAX_VALUE and is skipped, or NaN,
          // which casts to 0.
          int percent = (int)((bytesUploaded  / (float) totalBytes) * 100);
          // Values above 98 are not shown, so the bar reaches 100 only in onResponse, after the
          // server has replied.
          if (percent > 98) {
            return;
          }
          loadView.setProgress(percent);
          // The same percentage drives the app-wide notification bar, so progress shows outside
          // this screen too.
          MyApp.getInstance().updateNotificationBar(percent);
        }, new JSONObjectRequestListener() {
          @Override
          public void onResponse(JSONObject response) {
            // Fills the bar on success before parsing, since the progress callback never reports
            // more than 98.
            loadView.setProgress(100);
            try {
              MyApp.getInstance().localDB.setUser(user);
              JSONObject user = response.getJSONObject("user");
              User user2 = MyApp.getInstance().localDB.getUser();
              user2.setId(user.getInt("id"));
              user2.setName(user.getString("name"));
              if (Utils.notEmpty(user.getString("image"))) user2.setImage("http://app.example/storage/gimages/large/" + user.getString("image"));
              user2.setPhone(user.getString("tel"));
              user2.setWhatsApp(user.getString("whatsup"));
              MyApp.getInstance().localDB.setUser(user2);
              Toasty.info(getApplicationContext(), response.getString("data"), Toast.LENGTH_LONG).show();

              loadView.hide();
              finish();
            } catch (JSONException e) {
              e.printStackTrace();
              loadView.showError();
            }
          }

          @Override
          public void onError(ANError anError) {
            loadView.showError();
            loadView.setOnErrorViewClickListener(() -> {
              loadView.show();
              loadView.showUpload();
              loadView.setUploadMessage("يتم الان تعديل حسابك");
              // Retry with the image re-decoded and rotated to its correct orientation
              getAPI.EditUser(user, Utils.Bitmap2File(Utils.checkImageDirection(file.getAbsolutePath(), BitmapFactory.decodeFile(file.getAbsolutePath())),getApplicationContext()), (bytesUploaded, totalBytes) -> {
                int percent = (int)((bytesUploaded  / (float) totalBytes) * 100);
                if (percent > 98) {
                  return;
                }
                loadView.setProgress(percent);
                MyApp.getInstance().updateNotificationBar(percent);
              }, new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                  loadView.setProgress(100);
                  try {
                    MyApp.getInstance().localDB.setUser(user);
                    JSONObject user = response.getJSONObject("user");
                    User user2 = MyApp.getInstance().localDB.getUser();
                    user2.setId(user.getInt("id"));
                    user2.setName(user.getString("name"));
                    if (Utils.notEmpty(user.getString("image"))) user2.setImage("http://app.example/storage/gimages/large/" + user.getString("image"));
                    user2.setPhone(user.getString("tel"));
                    user2.setWhatsApp(user.getString("whatsup"));
                    MyApp.getInstance().localDB.setUser(user2);
                    Toasty.info(getApplicationContext(), response.getString("data"), Toast.LENGTH_LONG).show();

                    loadView.hide();
                    finish();
                  } catch (JSONException e) {
                    e.printStackTrace();
                    loadView.showError();
                  }
                }

                @Override
                public void onError(ANError anError) {
                  loadView.showError();
                }
              });
            });
          }
        });
      }
    });

  }

  @SuppressLint({"RtlHardcoded", "InflateParams"})
  private void showEditDialog(String msg, int id) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(EditUserActivity.this);
    final Typeface font = ResourcesCompat.getFont(EditUserActivity.this, R.font.font);
    builder.setMessage(msg);
    final EditText input = new EditText(EditUserActivity.this);
    // Input text is right-aligned and uses the app's bundled font, like the message view styled
    // after show.
    input.setGravity(Gravity.RIGHT);
    input.setTypeface(font);
    // Inflated for every id but attached only for the password case. For ids 1 to 3 the password1
    // and password2 views stay detached and are never read.
    View passwordView = getLayoutInflater().inflate(R.layout.password_confirm,null);

    final TextView password1 = passwordView.findViewById(R.id.password1);
    final TextView password2 = passwordView.findViewById(R.id.password2);



    if (id < 4) {
      builder.setView(input);
      switch (id) {
        case 2:
        case 3:
          // Phone and WhatsApp get a number-only keyboard. Name keeps the default text input type.
          input.setInputType(InputType.TYPE_CLASS_NUMBER);
          break;
      }
    }
    else {
      builder.setView(passwordView);
    }
    builder.setPositiveButton("موافق",  (dialog, which) -> {
      switch (id) {
        case 1:
          if (Utils.notEmpty(input.getText().toString())) {
            // Only the in-memory user and its label change here. The value reaches the server only
            // through the save button.
            user.setName(input.getText().toString());
            userName.setText(user.getName());
          }
          else {
            Toasty.error(getApplicationContext(), "لايمكن ان يكون اسم المستخدم فارغ", Toast.LENGTH_LONG).show();
          }
          break;
        case 2:
          if (Utils.notEmpty(input.getText().toString())) {
            user.setPhone(input.getText().toString());
            phone.setText(user.getPhone());
          }
          else {
            Toasty.error(getApplicationContext(), "لايمكن ان يكون رقم الهاتف فارغ", Toast.LENGTH_LONG).show();
          }
          break;
        case 3:
          if (Utils.notEmpty(input.getText().toString())) {
            user.setWhatsApp(input.getText().toString());
            whatsApp.setText(user.getWhatsApp());
          }
          else {
            Toasty.error(getApplicationContext(), "لايمكن ان يكون رقم الواتس اب فارغ", Toast.LENGTH_LONG).show();
          }
          break;
        case 4:
          // Both boxes must be non-empty and equal. A mismatch and a blank box give different
          // error toasts, and neither changes the stored password.
          if (Utils.notEmpty(password1.getText().toString()) && Utils.notEmpty(password2.getText().toString())) {
            if (password1.getText().toString().equals(password2.getText().toString())) {
              user.setPassword(password1.getText().toString());
              // The password view shows the new password as typed, the same way onCreate shows the
              // stored one.
              password.setText(user.getPassword());
            }
            else {
              Toasty.error(getApplicationContext(), "كلمة المرور غير متطابقة", Toast.LENGTH_LONG).show();
            }
          }
          else {
            Toasty.error(getApplicationContext(), "الرجاء تعبئة الخانتين للتاكيد", Toast.LENGTH_LONG).show();
          }
          break;
      }

    });
    builder.setNegativeButton("الغاء",  (dialog, which) -> {
      dialog.cancel();
    });

    // The message view exists only once the dialog is shown, so its alignment and font are set
    // after show. Any failure is ignored and leaves the default style.
    AlertDialog alert = builder.show();
    try {
      TextView textView = alert.findViewById(android.R.id.message);
      if(textView != null){
        textView.setGravity(Gravity.RIGHT);
        textView.setTypeface(font);
      }
    }
    catch (Exception e) {}
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (Build.VERSION.SDK_INT >= 23) {
      // The gallery's storage request (code 0) opens the gallery.
      if (requestCode != 0 && ContextCompat.checkSelfPermission(EditUserActivity.this
          ,Manifest.permission.CAMERA)
          == PackageManager.PERMISSION_GRANTED) {
        // This overload passes no request code, unlike the button path that passes camImages.
        Pix.start(EditUserActivity.this, 1);
      }
      else if (ContextCompat.checkSelfPermission(EditUserActivity.this
          ,Manifest.permission.WRITE_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED) {
        startActivityForResult(new Intent(EditUserActivity.this, AlbumSelectActivity.class).putExtra("limit", 1), 2000);
      }
    }
  }

  /**
   * Null until onActivityResult receives an image. It stays set for the rest of the screen's life
   * and decides which save path runs.
   */
  File file;


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled pickers or results without extras leave file and the preview unchanged.
    if (resultCode == RESULT_OK && data.getExtras() != null) {
      if (requestCode == camImages) {
        // Pix returns file paths. Only the first is used, and an empty list keeps any earlier
        // choice.
        ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
        if (returnValue.size() > 0) {
          // Replaces any earlier pick, and the preview loads straight from the local file so the
          // new picture shows before upload.
          file = new File(returnValue.get(0));
          Picasso.get().load(file).transform(new CircleTransform()).into(profileImage);
        }
      }
      else if (requestCode == 2000) {
        // AlbumSelectActivity returns Image objects under "images". Only the first image's path is
        // used.
        ArrayList<Image> images = data.getParcelableArrayListExtra("images");
        if (images.size() > 0) {
          file = new File(images.get(0).path);
          Picasso.get().load(file).transform(new CircleTransform()).into(profileImage);
        }
      }
    }
  }
}
