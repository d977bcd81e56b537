/*
 * Lets a signed-in user write a post with a title, description, price, contact, location,
 * category, subcategory and up to five photos, and sends it to the server as one form POST.
 * onCreate fills the header from the first stored user, builds the category spinner from the local
 * store, and rebuilds the subcategory spinner on each category pick, so categoryId and
 * subCategoryId follow the spinners. The photo button asks for camera and storage permission and
 * opens the picker activity; onActivityResult then passes the image to loadPhoto, which fills one
 * of five bitmap slots that the close buttons and sharePost also use. The share item checks the
 * title, subcategory and photo count, disables itself and calls sharePost, which enables it again
 * on each failure path; on success it lowers the stored post allowance and shows a dialog that
 * leads to MainActivity. Back and Up both open a sheet that asks whether to continue or discard.
 */
package com.app.spacebarlk.sidadiya.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.app.AppController;
import com.app.spacebarlk.sidadiya.app.WebServiceURL;
import com.app.spacebarlk.sidadiya.db.DAO;
import com.app.spacebarlk.sidadiya.model.CategoryDAO;
import com.app.spacebarlk.sidadiya.model.SubCategoryDAO;
import com.app.spacebarlk.sidadiya.model.UserDAO;
import com.app.spacebarlk.sidadiya.util.InternetObserver;
import com.app.spacebarlk.sidadiya.util.SharedPref;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCreatePost extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    private static final String SEND_ERROR = "Couldn't send the post! Please try again.";
    /**
     * Id taken from the category spinner's parallel id list; 0 is the id of the "Select Category"
     * placeholder. It is sent as category_id.
     */
    private int categoryId;
    /**
     * Id taken from the subcategory spinner; 0 is the id of its placeholder entry, and the share
     * item refuses to send while it is 0.
     */
    private int subCategoryId = 0;
    /**
     * A new dialog is built on each showBottomSheetDialog call, and its dismiss listener sets this
     * back to null.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Behavior of the bottom_sheet view in the layout; it is collapsed before the discard sheet is
     * shown.
     */
    private BottomSheetBehavior mBehavior;
    private View bottom_sheet;
    private TextView userName;
    private Spinner spinnerCategory, spinnerSubCategory;
    private EditText edtTitle, edtPost, edtPrice, edtContact, edtLocation;
    private ImageView imgUpload1, imgUpload2, imgUpload3, imgUpload4, imgUpload5;
    private ImageView imgClose1, imgClose2, imgClose3, imgClose4, imgClose5;
    private AVLoadingIndicatorView avLoading;
    private ImageButton btnPhoto;
    private CircleImageView imgProfile;
    private RelativeLayout layoutImage1, layoutImage2, layoutImage3, layoutImage4, layoutImage5;
    /**
     * Counts the photos currently shown: loadPhoto raises it, the close buttons lower it, and the
     * photo button refuses at 5.
     */
    private int photoCount = 0;
    /**
     * Request code for both the camera and gallery launches; onActivityResult acts only on this
     * code.
     */
    public static final int REQUEST_IMAGE = 100;
    /**
     * Photo slots filled in order by loadPhoto and set to null by the close buttons; sharePost
     * encodes each non-null one into image1 to image5.
     */
    private Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5;
    private UserDAO userDAO;
    /**
     * Captured in onPrepareOptionsMenu so the share item can be disabled while a send is in flight
     * and enabled again after a failure.
     */
    private MenuItem item_share;
    private SharedPref pref;
    /**
     * Holds the result of the last connectivity check made in sharePost.
     */
    private volatile boolean internetAvailability;
    private View parent_view;
    private RelativeLayout layoutSubcategory;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ButterKnife.bind(this);
        getSupportActionBar().setTitle("Create Post");

        pref = new SharedPref(this);
        initialize();

        // Only the first stored user is used. Its names fill the header, and its id and package id
        // go into the post parameters.
        if (DAO.getAll(UserDAO.class) != null) {
            userDAO = DAO.getAll(UserDAO.class).get(0);
        }

        userName.setText(userDAO.getFirst_name() + " " + userDAO.getLast_name());
        if (userDAO.getProfile() != null && !userDAO.getProfile().equals("")) {
            // The profile image is neither looked up in nor stored to Picasso's memory cache, so a
            // changed picture at the same URL is fetched again.
            Picasso.get().load(userDAO.getProfile()).fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imgProfile);
        } else {
            imgProfile.setBackgroundResource(R.drawable.ic_default_profile);
        }

        bottom_sheet = findViewById(R.id.bottom_sheet);
        // bottom sheet
        mBehavior = BottomSheetBehavior.from(bottom_sheet);

        // The value and id lists run in parallel: spinner position i shows value i and maps to id
        // i. Position 0 is always the placeholder with id 0.
        final List<String> spinnerCategoryValue = new ArrayList<>();
        final List<Integer> spinnerCategoryId = new ArrayList<>();

        final List<String> spinnerSubCategoryValue = new ArrayList<>();
        final List<Integer> spinnerSubCategoryId = new ArrayList<>();

        List<CategoryDAO> allCategories = DAO.getAll(CategoryDAO.class);

        spinnerCategoryValue.add("Select Category");
        spinnerCategoryId.add(0);

        for (CategoryDAO category: allCategories) {
            spinnerCategoryValue.add(category.getName());
            spinnerCategoryId.add(category.getId());
        }
        ArrayAdapter categoryAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, spinnerCategoryValue);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryAdapter);

        // The subcategory row stays hidden until a real category is selected.
        layoutSubcategory.setVisibility(View.GONE);

        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: with categories of id 7 and 9 loaded, position 2 gives categoryId 9,
                // and position 0 gives 0.
                categoryId = spinnerCategoryId.get(position);
                // The lists are cleared in place, not replaced, because the subcategory listener
                // below captured these same list objects and reads ids from them.
                spinnerSubCategoryValue.clear();
                spinnerSubCategoryId.clear();
                // Loads only subcategories whose cat_id equals the chosen id; for the placeholder
                // the query uses 0.
                List<SubCategoryDAO> allSubCategories = DAO.getAllByIntProperty("cat_id", spinnerCategoryId.get(position), SubCategoryDAO.class);

                spinnerSubCategoryValue.add("Select SubCategory");
                spinnerSubCategoryId.add(0);

                for (SubCategoryDAO subCategory: allSubCategories) {
                    spinnerSubCategoryValue.add(subCategory.getName());
                    spinnerSubCategoryId.add(subCategory.getId());
                }

                // A fresh adapter on each category change puts the subcategory spinner back at its
                // first entry, the placeholder.
                ArrayAdapter subCategoryAdapter = new ArrayAdapter(ActivityCreatePost.this,android.R.layout.simple_spinner_item, spinnerSubCategoryValue);
                subCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerSubCategory.setAdapter(subCategoryAdapter);

                if (categoryId != 0) {
                    layoutSubcategory.setVisibility(View.VISIBLE);
                } else {
                    layoutSubcategory.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                layoutSubcategory.setVisibility(View.GONE);
            }
        });

        spinnerSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same position-to-id mapping as the category spinner; choosing the placeholder
                // sets 0, which blocks sending.
                subCategoryId = spinnerSubCategoryId.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // photoCount reaches 5 once all slots are filled, so no sixth photo is picked.
                if (photoCount == 5) {
                    Toast.makeText(ActivityCreatePost.this, "You can upload 5 photos only!", Toast.LENGTH_SHORT).show();
                } else {
                    // Camera and storage permission are asked for together. The picker opens only
                    // when both are granted.
                    Dexter.withActivity(ActivityCreatePost.this)
                            .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    if (report.areAllPermissionsGranted()) {
                                        showImagePickerOptions();
                                    }

                                    // A permanently denied permission no longer brings up the
                                    // system prompt, so the user is pointed to the app settings
                                    // instead.
                                    if (report.isAnyPermissionPermanentlyDenied()) {
                                        showSettingsDialog();
                                    }
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                    // Goes on to the system prompt without showing a rationale
                                    // first.
                                    token.continuePermissionRequest();
                                }
                            }).check();
                }
            }
        });

        // Each close button hides its slot, frees the bitmap so loadPhoto can reuse that slot and
        // sendPost skips it, and lowers the count.
        imgClose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutImage1.setVisibility(View.GONE);
                bitmap1 = null;
                photoCount--;
            }
        });

        imgClose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutImage2.setVisibility(View.GONE);
                bitmap2 = null;
                photoCount--;
            }
        });

        imgClose3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutImage3.setVisibility(View.GONE);
                bitmap3 = null;
                photoCount--;
            }
        });

        imgClose4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutImage4.setVisibility(View.GONE);
                bitmap4 = null;
                photoCount--;
            }
        });

        imgClose5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutImage5.setVisibility(View.GONE);
                bitmap5 = null;
                photoCount--;
            }
        });

        // Runs the picker's cache clearing once when the screen is created, before any photo is
        // picked.
        ActivityImagePicker.clearCache(this);

    }

    /**
     * Binds the view fields. It must run before the listener setup in onCreate, which uses these
     * references.
     */
    private void initialize() {
        // The content root, used as the anchor for the error Snackbar.
        parent_view = findViewById(android.R.id.content);
        layoutSubcategory = findViewById(R.id.layout_subcategory);
        userName = findViewById(R.id.user_name);
        avLoading = findViewById(R.id.loading);
        spinnerCategory = findViewById(R.id.spinner_category);
        spinnerSubCategory = findViewById(R.id.spinner_subcategory);
        edtLocation = findViewById(R.id.edt_location);
        edtPrice = findViewById(R.id.edt_price);
        edtContact = findViewById(R.id.edt_contact);
        edtPost = findViewById(R.id.et_post);
        edtTitle = findViewById(R.id.edt_title);
        imgUpload1 = findViewById(R.id.img_upload1);
        imgUpload2 = findViewById(R.id.img_upload2);
        imgUpload3 = findViewById(R.id.img_upload3);
        imgUpload4 = findViewById(R.id.img_upload4);
        imgUpload5 = findViewById(R.id.img_upload5);
        layoutImage1 = findViewById(R.id.layout_image1);
        layoutImage2 = findViewById(R.id.layout_image2);
        layoutImage3 = findViewById(R.id.layout_image3);
        layoutImage4 = findViewById(R.id.layout_image4);
        layoutImage5 = findViewById(R.id.layout_image5);
        imgClose1 = findViewById(R.id.img_close1);
        imgClose2 = findViewById(R.id.img_close2);
        imgClose3 = findViewById(R.id.img_close3);
        imgClose4 = findViewById(R.id.img_close4);
        imgClose5 = findViewById(R.id.img_close5);
        btnPhoto = findViewById(R.id.btn_photo);
        imgProfile = findViewById(R.id.profile_image);
    }

    /**
     * The URI string is used only to display the thumbnail; the decoded bitmap is what gets
     * uploaded later.
     */
    private void loadPhoto(String url, Bitmap bitmap) {
        Log.d(TAG, "Image cache path: " + url);

        // The first empty slot (never filled, or emptied by its close button) takes the photo, so a
        // closed photo is neither sent nor replaced by a later one in another slot.
        if (bitmap1 == null) {
            bitmap1 = bitmap;
            layoutImage1.setVisibility(View.VISIBLE);
            // GlideApp loads the image from the URI into the thumbnail view, separately from the
            // bitmap kept in the slot.
            GlideApp.with(this).load(url).into(imgUpload1);
        }

        else if (bitmap2 == null) {
            bitmap2 = bitmap;
            // Reaching this branch means slot 1 already holds a bitmap and is shown, so showing it
            // again changes nothing. The same holds for the lower slots in the branches below.
            layoutImage1.setVisibility(View.VISIBLE);
            layoutImage2.setVisibility(View.VISIBLE);
            GlideApp.with(this).load(url).into(imgUpload2);
        }

        else if (bitmap3 == null) {
            bitmap3 = bitmap;
            layoutImage1.setVisibility(View.VISIBLE);
            layoutImage2.setVisibility(View.VISIBLE);
            layoutImage3.setVisibility(View.VISIBLE);
            GlideApp.with(this).load(url).into(imgUpload3);
        }

        else if (bitmap4 == null) {
            bitmap4 = bitmap;
            layoutImage1.setVisibility(View.VISIBLE);
            layoutImage2.setVisibility(View.VISIBLE);
            layoutImage3.setVisibility(View.VISIBLE);
            layoutImage4.setVisibility(View.VISIBLE);
            GlideApp.with(this).load(url).into(imgUpload4);
        }

        else if (bitmap5 == null) {
            bitmap5 = bitmap;
            layoutImage1.setVisibility(View.VISIBLE);
            layoutImage2.setVisibility(View.VISIBLE);
            layoutImage3.setVisibility(View.VISIBLE);
            layoutImage4.setVisibility(View.VISIBLE);
            layoutImage5.setVisibility(View.VISIBLE);
            GlideApp.with(this).load(url).into(imgUpload5);
        }

        // Raised after the slot is filled, so a count of 5 matches five non-null slots when no
        // close button was used in between.
        photoCount++;
    }

    private void showImagePickerOptions() {
        ActivityImagePicker.showImagePickerOptions(this, new ActivityImagePicker.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                launchCameraIntent();
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent();
            }
        });
    }

    /**
     * image_picker_option 0 here and 1 in launchGalleryIntent tell the picker which source to
     * open, matching the two listener callbacks.
     */
    private void launchCameraIntent() {
        Intent intent = new Intent(ActivityCreatePost.this, ActivityImagePicker.class);
        intent.putExtra("image_picker_option", 0);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", false);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);

        // The result comes back in onActivityResult under REQUEST_IMAGE.
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    private void launchGalleryIntent() {
        Intent intent = new Intent(ActivityCreatePost.this, ActivityImagePicker.class);
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", false);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled pick or any other request code, such as 101 from openSettings, is ignored.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen image as a Uri in the "path" extra.
            Uri uri = data.getParcelableExtra("path");
            try {
                // Decodes the full image through the content resolver. On IOException no photo is
                // added and photoCount does not change.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                loadPhoto(uri.toString(), bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown when a permission was permanently denied. The positive button closes the dialog and
     * opens the app's settings page.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), (dialog, which) -> {
            dialog.cancel();
            openSettings();
        });
        builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.show();

    }

    private void openSettings() {
        // A package URI with this app's name opens the system details page for this app, where
        // permissions can be granted.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 101 is not handled in onActivityResult, so returning from settings does
        // nothing here.
        startActivityForResult(intent, 101);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up goes through the same continue-or-discard sheet as Back, instead of leaving at once.
        if (item.getItemId() == android.R.id.home) {
            showBottomSheetDialog();
        }

        if (item.getItemId() == R.id.item_share) {
            // Checks run in order: title, then subcategory, then photos. Only the first failing
            // check shows its message.
            if (validateTitle()) {
                if (subCategoryId == 0) {
                    snackBarIconError("Please Select Category and Subcategory!");
                } else {
                    if (photoCount == 0) {
                        snackBarIconError("Please upload an image!");
                    } else {
                        // Disabled before sending so a second tap cannot queue a second post;
                        // sharePost enables it again on each failure path.
                        item_share.setEnabled(false);
                        sharePost();
                    }
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu item is looked up each time the menu is prepared, which keeps item_share
        // pointing at the current item.
        item_share = menu.findItem(R.id.item_share);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; only the discard choice in the sheet does.
        showBottomSheetDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_post_menu, menu);
        return true;
    }

    @SuppressLint("InflateParams")
    private void showBottomSheetDialog() {
        // The in-layout sheet is collapsed first so it does not stay expanded under the dialog.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        // Inflated with no parent because the dialog supplies the window; that is why the lint
        // warning is suppressed.
        View view = getLayoutInflater().inflate(R.layout.create_post_sheet_list, null);

        view.findViewById(R.id.lyt_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        view.findViewById(R.id.lyt_discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before finish so it is closed before the activity goes
                // away.
                mBottomSheetDialog.dismiss();
                finish();
            }
        });

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mBottomSheetDialog.show();
        // The reference is cleared when the dialog is dismissed, so the next call builds a fresh
        // dialog.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * Whitespace-only titles count as empty; for example, "   " trims to "" and shows the error on
     * the field.
     */
    private boolean validateTitle() {
        if (edtTitle.getText().toString().trim().equals( "")) {
            edtTitle.setError("Invalid Title !");
            return false;
        } else {
            return true;
        }
    }

    /**
     * An empty Snackbar is made transparent and unpadded, and the custom icon-and-text view is
     * added to it, so only the red custom layout is seen.
     */
    private void snackBarIconError(String msg) {
        Snackbar snackbar = Snackbar.make(parent_view, "", Snackbar.LENGTH_SHORT);
        View view = getLayoutInflater().inflate(R.layout.snackbar_icon_text, null);
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
        snackBarView.setPadding(0, 0, 0, 0);
        ((TextView) view.findViewById(R.id.message)).setText(msg);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_close);
        view.findViewById(R.id.parent_view).setBackgroundColor(getResources().getColor(R.color.red_600));
        snackBarView.addView(view, 0);
        snackbar.show();
    }

    private void sharePost() {
        // When there is no connection, nothing is sent and the share item is enabled again.
        internetAvailability = InternetObserver.isConnectedToInternet(this);
        if (internetAvailability) {
            avLoading.setVisibility(View.VISIBLE);
            // Sends a form POST to CREATE_USER_POST. The spinner stays visible until the response
            // or error listener hides it.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServiceURL.CREATE_USER_POST,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("response", "" + response);
                            try {
                                // An empty body is not parsed; like an error it lets the user
                                // send again.
                                if (!response.equals("")) {
                                    JSONObject object = new JSONObject(response);
                                    // The server reply must carry a boolean "Success". If the key
                                    // is missing or the body is not JSON, a JSONException is
                                    // thrown and handled below as a send error.
                                    boolean success = object.getBoolean("Success");
                                    if (success) {
                                        avLoading.setVisibility(View.GONE);
                                        // The stored post allowance goes down by one per accepted
                                        // post but never below 0.
                                        if (pref.getAvailPost() != 0) {
                                            pref.setAvailPost(pref.getAvailPost() - 1);
                                        }
                                        successRegistration();
                                    } else {
                                        avLoading.setVisibility(View.GONE);
                                        item_share.setEnabled(true);
                                        // The server's "Message" text is shown as is, and the
                                        // share item is enabled so the user can try again.
                                        Toast.makeText(ActivityCreatePost.this, "" + object.getString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    avLoading.setVisibility(View.GONE);
                                    item_share.setEnabled(true);
                                    snackBarIconError(SEND_ERROR);
                                }
                            } catch (JSONException e) {
                                avLoading.setVisibility(View.GONE);
                                item_share.setEnabled(true);
                                snackBarIconError(SEND_ERROR);
                                e.printStackTrace();
                            }
                            // Logs the request queue's sequence number after each response.
                            Log.d("Seq", String.valueOf(AppController.getInstance().getRequestQueue().getSequenceNumber()));
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Timeouts and HTTP errors also end here: the loading indicator is
                            // hidden, the share item is enabled and the generic error is shown.
                            avLoading.setVisibility(View.GONE);
                            item_share.setEnabled(true);
                            snackBarIconError(SEND_ERROR);
                            Log.d("Error", error.toString());
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("app_version", getAppVersion());
                    params.put("user_id", "" + userDAO.getId());
                    params.put("token", pref.getToken());
                    params.put("pack_id", "" + userDAO.getPackage_id());
                    params.put("title", edtTitle.getText().toString().trim());
                    // The youtube field is always sent empty.
                    params.put("youtube", "");
                    params.put("category_id", "" + categoryId);
                    params.put("subcategory_id", "" + subCategoryId);
                    params.put("description", edtPost.getText().toString().trim());
                    params.put("price", edtPrice.getText().toString().trim());
                    params.put("contact", edtContact.getText().toString().trim());
                    params.put("location", edtLocation.getText().toString().trim());

                    // Each filled slot is sent as a JPEG data URI, and each empty slot as "". For
                    // example, with photos only in slots 1 and 3, image2, image4 and image5 are
                    // empty.
                    if (bitmap1 != null) {
                        params.put("image1", "data:image/jpeg;base64," + imageToString(bitmap1));
                    } else {
                        params.put("image1", "");
                    }

                    if (bitmap2 != null) {
                        params.put("image2", "data:image/jpeg;base64," + imageToString(bitmap2));
                    } else {
                        params.put("image2", "");
                    }

                    if (bitmap3 != null) {
                        params.put("image3", "data:image/jpeg;base64," + imageToString(bitmap3));
                    } else {
                        params.put("image3", "");
                    }

                    if (bitmap4 != null) {
                        params.put("image4", "data:image/jpeg;base64," + imageToString(bitmap4));
                    } else {
                        params.put("image4", "");
                    }

                    if (bitmap5 != null) {
                        params.put("image5", "data:image/jpeg;base64," + imageToString(bitmap5));
                    } else {
                        params.put("image5", "");
                    }

                    return params;
                }
            };

            // 10 second timeout, one retry and Volley's default backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The "save_user_post" tag lets requests of this kind be found in the shared queue.
            AppController.getInstance().addToRequestQueue(stringRequest, "save_user_post");
        } else {
            item_share.setEnabled(true);
            snackBarIconError(getResources().getString(R.string.no_internet_text));
        }
    }

    /**
     * Same build as snackBarIconError, but with the done icon and a green background.
     */
    private void snackBarSuccess(String msg) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "", Snackbar.LENGTH_SHORT);
        View view = getLayoutInflater().inflate(R.layout.snackbar_icon_text, null);
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
        snackBarView.setPadding(0, 0, 0, 0);
        ((TextView) view.findViewById(R.id.message)).setText(msg);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_done);
        view.findViewById(R.id.parent_view).setBackgroundColor(getResources().getColor(R.color.green_500));
        snackBarView.addView(view, 0);
        snackbar.show();
    }

    /**
     * Reads this package's versionName, which is sent as app_version with every post.
     */
    private String getAppVersion() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    private String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // JPEG at quality 100, so the upload is as large as the encoder produces for that image.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] imageBytes = outputStream.toByteArray();
        // Base64.DEFAULT breaks the output into lines of 76 characters; the text is placed after
        // the data URI prefix as is.
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Shown only after the server reports success. It can be closed with Back but not by touching
     * outside it.
     */
    private void successRegistration() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        TextView tv_title = (TextView) dialog.findViewById(R.id.title);
        TextView tv_content = (TextView) dialog.findViewById(R.id.content);
        Button bt_close = (Button) dialog.findViewById(R.id.bt_close);

        // Copies the window's current attributes and sets wrap-content sizes; they are applied
        // after show, once the dialog's window is set up.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        tv_title.setText("Success!");
        tv_content.setText("Your post submitted! \nOur team will review your post within 3 working hours and get back to you.");
        bt_close.setText("GET STARTED");

        // This is the same bt_close view as above, cast to AppCompatButton to attach the click
        // handler.
        AppCompatButton btnOpen = (AppCompatButton) dialog.findViewById(R.id.bt_close);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity and finishes this screen, so Back from there does not return
                // to the submitted form.
                Intent intent = new Intent(ActivityCreatePost.this, MainActivity.class);
                startActivity(intent);
                finish();
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

    }
}
