/*
 * Edits a single map marker: its title, description, short note, group, p2w percentage, address,
 * up to three photos, and its lists of contacts, events, tasks and notes. onCreate takes the
 * marker from ShapeStore by the FIGURE_UID extra, or creates a new MapShape at the COORDINATES
 * extra, then fills the widgets and wires every button and list to a dialog method. The dialogs
 * change the marker's own lists in place through their adapters and log each deletion to
 * ChangeLog. hasChanges records edits so the close button can ask whether to save. Saving happens
 * in onBackPressed, which copies the widget values back into the marker. Photo results come back
 * through onActivityResult, and storage-permission answers through onRequestPermissionsResult.
 */
package com.eldarex.marker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.eldarex.App;
import com.eldarex.AppUtils;
import com.eldarex.ExpandableHeightListView;
import com.eldarex.R;
import com.eldarex.adapter.ColorSpinnerAdapter;
import com.eldarex.adapter.ContactListAdapter;
import com.eldarex.adapter.DropDownAdapter;
import com.eldarex.adapter.EventListAdapter;
import com.eldarex.adapter.NoteListAdapter;
import com.eldarex.adapter.TaskRowAdapter;
import com.eldarex.changes.ChangeLog;
import com.eldarex.changes.ChangeType;
import com.eldarex.database.ProjectStore;
import com.eldarex.geo.MapShape;
import com.eldarex.geo.ShapeStore;
import com.eldarex.geocode.AddressQuery;
import com.eldarex.geocode.GeocodeCallback;
import com.eldarex.geocode.GeocodeResult;
import com.eldarex.geocode.GeocodeTask;
import com.eldarex.groups.GroupItem;
import com.eldarex.groups.GroupRegistry;
import com.eldarex.util.DialogHelper;
import com.eldarex.util.MediaSaver;
import com.eldarex.util.NavigationHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Holds the one marker being edited in the field marker, plus some shared dialog state:
 * eventDateMillis, selectedPhotoIndex and pendingPhotoSource. Only one photo, event or task
 * interaction can be in progress at a time.
 */
public class MarkerEditActivity extends android.support.v7.app.AppCompatActivity {
   private static final String TAG = MarkerEditActivity.class.getSimpleName();
   @Bind(R.id.btnmtdelete)
   ImageButton buttonDeleteMarker;
   @Bind(R.id.btnmtclose)
   ImageButton buttonCancelMarker;
   @Bind(R.id.btnmtsave)
   Button buttonOkMarker;
   @Bind(R.id.spinnerTab1Group)
   Spinner spinnerMarker;
   @Bind(R.id.spinnerTab1P2w)
   Spinner spinnerP2w;
   @Bind(R.id.markerDialogTab1MarkerImage)
   ImageView imgIcon;
   @Bind(R.id.markerDialogTab1ValueCurrency)
   TextView currencyTextView;

   @Bind(R.id.editTextTab1Title)
   EditText markertitle;
   @Bind(R.id.editTextTab1Desc)
   EditText desc;
   @Bind(R.id.editTextTab1ShortInfo)
   EditText shortInfo;
   @Bind(R.id.editTextTab2Address)
   EditText address;
   @Bind(R.id.btnRefreshAddress)
   ImageButton btnRefreshAddress;
   @Bind(R.id.md_created_at)
   TextView tvCreatedAt;
   @Bind(R.id.md_updated_at)
   TextView tvUpdatedAt;
   @Bind(R.id.listOfContacts)
   ExpandableHeightListView listviewContacts;
   @Bind(R.id.buttonAddContact)
   ImageButton buttonAddContact;
   @Bind(R.id.btnmtNavi)
   ImageButton buttonOpenNavigationMarker;
   @Bind(R.id.listOfTasks)
   ExpandableHeightListView listviewTasks;
   @Bind(R.id.listOfEvents)
   ExpandableHeightListView listviewEvents;
   @Bind(R.id.listOfNotes)
   ExpandableHeightListView listviewNotes;
   @Bind(R.id.buttonAddNote)
   ImageButton buttonNote;
   @Bind(R.id.buttonAddTask)
   ImageButton buttonTask;
   @Bind(R.id.buttonAddEvent)
   ImageButton buttonAddEvent;
   /**
    * Set true by the text watcher, by choosing another group, by photo removal, by a geocoded
    * address and by any successful activity result. It starts true for a new marker. Only the
    * close button reads it, to decide whether to ask before discarding.
    */
   boolean hasChanges;
   /**
    * Null until onCreate resolves it. Almost every other method dereferences it, so they all rely
    * on onCreate having run first.
    */
   MapShape marker = null;
   /**
    * Shown only while a reverse-geocoding request is running; both the error and the result
    * callback dismiss it.
    */
   ProgressDialog geocodingDialog;
   /**
    * True when no FIGURE_UID was given. onBackPressed then adds the marker to ShapeStore, and
    * closeMarker removes it by uid.
    */
   private boolean isNewMarker = false;
   /**
    * Request codes passed to startActivityForResult. onActivityResult tells a camera result (0)
    * from a gallery result (1) by them.
    */
   private int photoCaptureRequestCode = 0;
   private int photoPickRequestCode = 1;
   /**
    * Remembers whether the user chose camera or gallery. If the storage permission is granted
    * later, onRequestPermissionsResult can resume that same action.
    */
   int pendingPhotoSource;
   /**
    * -1 when no MAP_ID extra was given. Photos are then found only in memory through findPhoto.
    */
   long mapId = -1;
   /**
    * The photo slot clicked last. addPhoto, photo removal and the save path after a permission
    * grant all read it, so it must be set before any of them runs.
    */
   int selectedPhotoIndex = -1;
   /**
    * Rebuilt by every refreshPhotoButtons call. A button's tag is the photo uuid, or null for the
    * empty "add" slot.
    */
   ImageButton[] photoButtons = null;
   /**
    * Attached to five text views at the end of onCreate. Any edit made after that point marks the
    * marker as changed.
    */
   TextWatcher changeWatcher = new TextWatcher() {
      public final void afterTextChanged(Editable editable) {
         MarkerEditActivity.this.hasChanges = true;
      }

      public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
      }

      public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
      }
   };
   /**
    * Path of the file the camera is asked to write. onActivityResult decodes the image from this
    * same path.
    */
   private String photoPath = "";
   /**
    * Shared by the event and task dialogs; -1 means "no date". Each dialog resets it to the
    * current time when it opens, the picker overwrites it, and the OK button turns it into the
    * item's date.
    */
   private long eventDateMillis = 0;
   /**
    * Read from resources through the application context while the activity object is being built.
    * These arrays fill the task status and priority spinners, and the stored spinner positions
    * index into them.
    */
   String[] statusNames = App.getAppContext().getResources().getStringArray(R.array.array_statuses);
   String[] priorityNames = App.getAppContext().getResources().getStringArray(R.array.array_priorites);

   /**
    * Int codes for the photo actions. CAMERA and GALLERY are the values stored in
    * pendingPhotoSource and checked again after a permission grant.
    */
   static final class PhotoSource {

      public static final int CAMERA = 1;
      public static final int GALLERY = 2;
      public static final int CANCEL = 3;
      public static final int SHOW_PHOTO = 4;
      public static final int REMOVE_PHOTO = 5;
      public static final int SAVE_PHOTO_LOCALLY = 6;
      private static final int[] VALUES = {CAMERA, GALLERY, CANCEL, SHOW_PHOTO, REMOVE_PHOTO, SAVE_PHOTO_LOCALLY};

      protected PhotoSource() {
         super();
      }
   }

   /**
    * Rebuilds the photo strip from marker.photos with at most three slots. Filled slots show a
    * thumbnail and carry the photo uuid as their tag. The first empty slot is an "add" button with
    * a null tag, and the loop stops there. With 1 photo you get buttons 0 and 1; with 3 photos you
    * get three filled buttons; photos beyond the third are not shown.
    */
   final void refreshPhotoButtons() {
      // The strip is rebuilt from nothing: a new button array is made here and the layout is
      // emptied on the next line. Stale buttons and tags never survive a change to marker.photos.
      photoButtons = new ImageButton[3];
      LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout01mdPhoto);
      layout.removeAllViews();
      // i is the photo count. Slots below i are filled, and slot i, if it is under 3, is the add
      // button.
      int i = marker.photos.size();

      for (int k = 0; k < 3; k++) {
         // A final copy of k, so each click listener remembers its own slot.
         final int index = k;
         photoButtons[k] = new ImageButton(this);
         photoButtons[k].setImageResource(R.mipmap.ic_action_add_a_photo);
         photoButtons[k].setBackgroundResource(R.color.light_iron2);
         // A null tag marks an empty slot. The click menu and addPhoto both tell "add" from
         // "replace" by this tag.
         photoButtons[k].setTag(null);
         photoButtons[k].setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
               // Recorded before the menu opens, because the remove and save paths read the field
               // rather than the captured index.
               selectedPhotoIndex = index;
               // Camera or Gallery or selected photo dialog
               ArrayList<CharSequence> charSequences = new ArrayList<>();
               charSequences.add(getString(R.string.take_photo));
               charSequences.add(getString(R.string.choose_from_library));
               charSequences.add(getString(R.string.cancel));
               // A filled slot gets three more options, so menu positions 0 to 5 match the index2
               // branches below. An empty slot offers only 0 to 2.
               if (photoButtons[index].getTag() != null) {
                  charSequences.add(getString(R.string.show_photo));
                  charSequences.add(getString(R.string.remove_photo));
                  charSequences.add(getString(R.string.save_photo_locally));
               }
               CharSequence[] stockArr = new CharSequence[charSequences.size()];
               stockArr = charSequences.toArray(stockArr);
               AlertDialog.Builder photoSelectDlg = new AlertDialog.Builder(MarkerEditActivity.this);
               photoSelectDlg.setItems(stockArr, new DialogInterface.OnClickListener() {

                  public final void onClick(final DialogInterface dialog, int index2) {

                     boolean allowed = true;
                     MarkerEditActivity activity = MarkerEditActivity.this;

                     // Marshmallow+ Permission APIs
                     int permissionCheck;
                     // On API 23 and later the read-storage permission is checked before index2 is
                     // looked at, whatever option was chosen. allowed stays false until the
                     // permission is granted.
                     boolean askCamera = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
                     if (askCamera) {
                        permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                           allowed = false;
                           // When the system says a rationale should be shown, a dialog explains
                           // why and its positive button goes to PermissionHelper. Otherwise the
                           // permission is requested directly.
                           if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                              AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                              builder.setCancelable(true);
                              builder.setTitle(R.string.permission_necessary);
                              builder.setMessage(R.string.external_storage_permission_is_necessary);
                              PermissionHelper onClickListener = new PermissionHelper(activity);
                              builder.setPositiveButton(android.R.string.yes, onClickListener);
                              AlertDialog rationaleDialog = builder.create();
                              rationaleDialog.show();

                           } // END shouldshowrequest
                           else {
                              // Request code 62 sends the answer to onRequestPermissionsResult.
                              // There, pendingPhotoSource decides whether to take or pick a photo.
                              ActivityCompat.requestPermissions(activity,
                                 new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                 62);
                           }
                        }
                     } // END READ_EXTERNAL_STORAGE PERMISSION

                     // The choice is recorded even when permission is missing, so a later grant
                     // can resume it. It only starts at once when allowed is true.
                     if (index2 == 0) {
                        activity.pendingPhotoSource = MarkerEditActivity.PhotoSource.CAMERA;
                        if (allowed) {
                           activity.takePhoto();
                        }
                     } else if (index2 == 1) {
                        activity.pendingPhotoSource = MarkerEditActivity.PhotoSource.GALLERY;
                        if (allowed) {
                           activity.pickPhoto();
                        }
                     } else if (index2 == 2) {
                        dialog.dismiss();
                     } else if (index2 == 3) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        final View dialogView = inflater.inflate(R.layout.dialog_photo, null);

                        // The tag set in this method is the photo's uuid, so it can be looked up
                        // in memory first and then in ProjectStore.
                        String uid = (String) activity.photoButtons[index].getTag();
                        android.graphics.Bitmap bitmap = activity.marker.findPhoto(uid);
                        // When findPhoto gives no bitmap, the photo is read from ProjectStore, but
                        // only when a MAP_ID extra was supplied. With mapId -1 and no in-memory
                        // bitmap, nothing is shown.
                        if ((bitmap == null) && (activity.mapId != -1)) {
                           bitmap = ProjectStore.loadPhoto(activity, activity.mapId, activity.marker.uid, uid);
                        }
                        if (bitmap != null) {
                           ImageView type = (ImageView) dialogView.findViewById(R.id.dialog_photo_iv);
                           type.setImageBitmap(bitmap);
                           builder.setView(dialogView);
                           builder.show();
                        }

                     } else if (index2 == 4) {
                        // Remove photo

                        AlertDialog.Builder removePhotoDialog = new AlertDialog.Builder(activity);
                        // Removal happens only after confirmation. Cancel leaves both the photo
                        // and hasChanges unchanged.
                        removePhotoDialog.setMessage(activity.getString(R.string.do_you_really_want_to_delete_photo))
                           .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                              public final void onClick(DialogInterface dialog, int id) {

                                 hasChanges = true;
                                 // Uses selectedPhotoIndex, which the click above set to this
                                 // slot's index.
                                 ImageButton imageButton = activity.photoButtons[activity.selectedPhotoIndex];
                                 imageButton.setImageResource(android.R.drawable.ic_menu_camera);

                                 String uid = (String) imageButton.getTag();
                                 MapShape marker = activity.marker;
                                 for (int i = 0; i < marker.photos.size(); i++) {
                                    // The tag is the uuid taken from the photo in
                                    // refreshPhotoButtons, compared by content.
                                    if (uid.equals(marker.photos.get(i).uuid)) {
                                       marker.photos.remove(i);
                                       // The deletion is logged under the marker uid and the photo
                                       // uuid with type PHOTO, and only when a matching photo was
                                       // found.
                                       ChangeLog.INSTANCE.logDeletion(marker.uid, uid, ChangeType.PHOTO);
                                       break;
                                    }
                                 }

                                 // Rebuilding moves the remaining photos left. With photos A, B, C
                                 // and B removed, slot 1 now shows C and slot 2 becomes the add
                                 // button.
                                 activity.refreshPhotoButtons();
                              }
                           })
                           .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                              public final void onClick(DialogInterface dialogInterface, int i) {

                              }
                           });
                        AlertDialog alertDialog = removePhotoDialog.create();
                        alertDialog.show();

                     } else if (index2 == 5) {

                        // Writing to shared storage needs WRITE_EXTERNAL_STORAGE on API 23 and
                        // later. When it is missing, the request uses code 63 and the save is done
                        // later in onRequestPermissionsResult.
                        boolean allow = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                           int permissionWriteExternalStorage = android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                           if (permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
                              ActivityCompat.requestPermissions(activity,
                                 new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                 63);
                              allow = false;
                           }
                        }
                        if (allow == true) {
                           savePhotoLocally(index);
                        }
                     }
                  }
               });
               photoSelectDlg.show();

            }
         }); // Click END
         // pTag becomes 1 only when this slot was filled with a photo. It decides whether the loop
         // goes on to the next slot.
         int pTag = 0;
         if (k < i) {
            // The thumbnail made by addPhoto is shown, and the uuid becomes the tag that all later
            // lookups use.
            photoButtons[k].setImageBitmap((marker.photos.get(k)).thumbnail);
            photoButtons[k].setTag((marker.photos.get(k)).uuid);
            pTag = 1;
         }
         float scale = getResources().getDisplayMetrics().density;
         // Converts 10 dp of left padding to pixels, with +0.5 for rounding. At density 2.0 this
         // gives (int) 20.5 = 20 px; at 1.5 it gives (int) 15.5 = 15 px.
         photoButtons[k].setPadding((int) ((10 * scale) + 0.5f), 0, 0, 0);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         layout.addView(photoButtons[k], params);
         // Stops after the first empty slot, so at most one add button is shown. With no photos
         // the strip holds only button 0.
         if (pTag == 0) break;
      }
   }

   /**
    * Finds the bitmap in memory through findPhoto, then in ProjectStore when mapId is known, and
    * writes it to the device gallery through MediaSaver. If no bitmap is found, nothing happens
    * and no message is shown.
    */
   private void savePhotoLocally(int selectedPhotoIndex) {
      String uid = (String) photoButtons[selectedPhotoIndex].getTag();
      android.graphics.Bitmap bitmap = marker.findPhoto(uid);
      if ((bitmap == null) && (mapId != -1)) {
         bitmap = ProjectStore.loadPhoto(this, mapId, marker.uid, uid);
      }
      if (bitmap != null) {
         try {
            // The file name is the current time in year-month-day_hourminutesecond form, which
            // keeps saves made in different seconds apart.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
            String filename = dateFormatter.format(new java.util.Date());
            String title = "EldaRex Photo";
            String savedPhotoUri = MediaSaver.insertImage(getContentResolver(), bitmap, filename, title);
            // A null uri and any thrown exception both end in the failure toast. Only the
            // exception case shows a specific reason.
            if (savedPhotoUri != null) {
               Toast.makeText(MarkerEditActivity.this, String.format(getString(R.string.photo_saved_locally), filename), Toast.LENGTH_SHORT).show();
            } else {
               Toast.makeText(MarkerEditActivity.this, String.format(getString(R.string.photo_saved_locally_failed), "Unknown error"), Toast.LENGTH_SHORT).show();
            }
         } catch (Exception e) {
            Toast.makeText(MarkerEditActivity.this, String.format(getString(R.string.photo_saved_locally_failed), e.getMessage()), Toast.LENGTH_SHORT).show();
         }
      }
   }

   /**
    * Stores a photo in the slot last clicked. It keeps a 120x120 thumbnail and a copy whose longer
    * side is 512 px. An empty slot (null tag) appends a new BitmapMarker; a filled slot replaces
    * the image of the photo with that uuid.
    */
   private void addPhoto(android.graphics.Bitmap bitmap) {
      // The thumbnail is forced to 120x120, so its aspect ratio is not kept, unlike the medium
      // copy below.
      android.graphics.Bitmap thumbnail = android.graphics.Bitmap.createScaledBitmap(bitmap, 120, 120, true);
      android.graphics.Bitmap mediumResolution = null;
      double scaleFactor;
      double targetSize = 512;
      // The longer side is scaled to 512 and the other side keeps the ratio. 2000x1500 gives a
      // factor of 0.256 and a result of 512x384. Portrait and square images take the else branch:
      // 1000x1000 gives 512x512, and 600x1200 gives 256x512.
      if (bitmap.getHeight() < bitmap.getWidth()) {
         scaleFactor = targetSize / bitmap.getWidth();
         mediumResolution = android.graphics.Bitmap.createScaledBitmap(bitmap, (int) targetSize, (int) (bitmap.getHeight() * scaleFactor), true);
      } else {
         scaleFactor = targetSize / bitmap.getHeight();
         mediumResolution = android.graphics.Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scaleFactor), (int) targetSize, true);
      }

      // The clicked slot's tag chooses the mode. Null means the add slot, which
      // refreshPhotoButtons always places after the last photo, so appending puts the photo in
      // that slot.
      String uuid = (String) photoButtons[selectedPhotoIndex].getTag();
      MapShape marker = this.marker;
      if (uuid == null) {
         BitmapMarker photo = new BitmapMarker();
         photo.image = mediumResolution;
         photo.thumbnail = thumbnail;
         marker.photos.add(photo);
      } else {
         // Only photos whose uuid equals the tag are updated. If none match, the bitmap is dropped
         // and the strip is simply redrawn.
         for (int i = 0; i < marker.photos.size(); i++) {
            if (uuid.equals(marker.photos.get(i).uuid)) {
               marker.photos.get(i).image = mediumResolution;
               marker.photos.get(i).thumbnail = thumbnail;
               // Replaced photos get change state 1; newly appended ones keep the BitmapMarker
               // default.
               marker.photos.get(i).changeState = 1;
            }
         }
      }

      // Redraws the strip so the new thumbnail and its uuid tag appear.
      this.refreshPhotoButtons();
   }

   final void takePhoto() {
      // The camera output file is named after the current time to the second, with .jpg, inside
      // the public Pictures directory.
      SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
      String filename = dateFormatter.format(new java.util.Date()) + ".jpg";
      File pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
      String pictureDirectoryPath = pictureDirectory.getAbsolutePath();
      // Stored in a field because the camera's result intent does not carry the path.
      // onActivityResult rebuilds the File from it.
      this.photoPath = pictureDirectoryPath + "/" + filename;
      File imageFile = new File(this.photoPath);
      Uri imageFileUri = Uri.fromFile(imageFile);
      Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // MediaStore.EXTRA_OUTPUT asks the camera to write the full image to this file.
      cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
      this.startActivityForResult(cameraIntent, this.photoCaptureRequestCode);
   }

   final void pickPhoto() {
      Intent intent = new Intent();
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_GET_CONTENT);
      this.startActivityForResult(Intent.createChooser(intent, this.getString(R.string.select_file)), this.photoPickRequestCode);
   }

   /**
    * The discard path. For a new marker that has a uid, any ShapeStore entry under that uid is
    * removed, and the activity finishes with RESULT_CANCELED and no extras.
    */
   final void closeMarker() {
      if (this.isNewMarker && marker.uid != null) {
         ShapeStore.INSTANCE.remove(marker.uid);
      }
      this.hideKeyboard();
      Intent intent = new Intent();
      setResult(RESULT_CANCELED, intent);
      this.finish();
   }

   /**
    * Hides the soft keyboard by the decor view's window token, before either finish call, so the
    * keyboard does not stay on screen.
    */
   private void hideKeyboard() {
      InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
   }

   /**
    * The save path, reached by the back key, the save button and "Save" in the close prompt.
    * Widget values are copied into the marker, and the result is RESULT_CANCELED with FIGURE_UID.
    * Only that extra sets it apart from closeMarker's result.
    */
   @Override
   public void onBackPressed() {
      int selectedGroup = spinnerMarker.getSelectedItemPosition();
      // The spinner holds group names in GroupRegistry order, so its position maps straight to a
      // group.
      GroupItem group = GroupRegistry.INSTANCE.getByPosition(selectedGroup);
      invalidateOptionsMenu();

      if (isNewMarker) {
         // A new marker is added first and its fields are set afterwards. The object that was
         // added is the one these assignments change.
         ShapeStore.INSTANCE.add(marker);
      }
      marker.touch();
      marker.setGroupId(group.id);
      // Only the title is trimmed; description, note and address are stored as typed.
      marker.title = markertitle.getText().toString().trim();
      marker.description = desc.getText().toString();
      marker.note = shortInfo.getText().toString();
      marker.setAddress(address.getText().toString());

      int p2w = spinnerP2w.getSelectedItemPosition();
      // Spinner position 0 to 9 maps to p2w 10 to 100: position 4 gives 50. onCreate reverses
      // this with p2w / 10 - 1.
      marker.setP2w((p2w + 1) * 10);

      this.hideKeyboard();
      Intent intent = new Intent();
      intent.putExtra("FIGURE_UID", marker.uid);
      setResult(Activity.RESULT_CANCELED, intent);
      finish();
   }

   /**
    * Any RESULT_OK marks changes before the request code is checked. Cancelled results are ignored
    * entirely.
    */
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (resultCode == Activity.RESULT_OK) {
         this.hasChanges = true;
         if (requestCode == photoPickRequestCode) {
            Uri pickedImage;
            if (data != null) {
               pickedImage = data.getData();
               Context applicationContext = MarkerEditActivity.this.getApplicationContext();
               Bitmap bitmap = null;
               try {
                  // Loads the full-size picked image. An IOException is only printed, and then no
                  // photo is added.
                  bitmap = MediaStore.Images.Media.getBitmap(applicationContext.getContentResolver(), pickedImage);
                  this.addPhoto(bitmap);
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
         } else if (requestCode == photoCaptureRequestCode) {
            File imgFile = new File(this.photoPath);
            // If the camera did not write the file, the result adds nothing.
            if (imgFile.exists()) {
               Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
               this.addPhoto(myBitmap);
            }
         }
      } // END OK
   } // END onActivityResult

   /**
    * Adds a contact when position is -1; otherwise edits, or offers deletion of, the contact at
    * that row. The note text is stored in title.
    */
   public final void showContactDialog(final int position, final ContactListAdapter adapter, final ArrayList<TextMarker> contacts) {
      LayoutInflater inflater = LayoutInflater.from(MarkerEditActivity.this);
      AlertDialog.Builder alert = new AlertDialog.Builder(MarkerEditActivity.this);
      final View dialogView = inflater.inflate(R.layout.edit_contact_details, null);
      alert.setView(dialogView);
      alert.setTitle(R.string.contact_details);
      final EditText editContactName = (EditText) dialogView.findViewById(R.id.editContactName);
      final EditText editContactPhone1 = (EditText) dialogView.findViewById(R.id.editContactPhone1);
      final EditText editContactEmail = (EditText) dialogView.findViewById(R.id.editContactEmail);
      final EditText editContactNote = (EditText) dialogView.findViewById(R.id.editContactNote);
      alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

         public final void onClick(DialogInterface dialog, int whichButton) {
            TextMarker contact;
            if (position == -1) {
               contact = new TextMarker();
            } else {
               // Rows map to the list from its end: with 3 contacts, row 0 is index 2 and row 2 is
               // index 0. The same arithmetic is used for prefill, saving and deleting.
               contact = contacts.get(contacts.size() - position - 1);
            }
            contact.name = editContactName.getText().toString();
            contact.phone = editContactPhone1.getText().toString();
            contact.email = editContactEmail.getText().toString();
            contact.setTitle(editContactNote.getText().toString());

            if (position == -1) {
               // A new contact is added only if at least one of its four fields is non-empty. An
               // edited contact is kept even when all of them are cleared.
               if (!(contact.name.isEmpty()
                  && contact.phone.isEmpty()
                  && contact.email.isEmpty()
                  && contact.title.isEmpty())) {
                  contacts.add(contact);
               }
            }
            // The edited object is already in contacts, so refreshing the adapter is enough to
            // show the change.
            adapter.notifyDataSetChanged();

         }
      })
         .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int whichButton) {
            }
         });
      // Only existing rows get a Delete button, and it asks for confirmation before removing.
      if (position != -1) {
         alert.setNeutralButton(R.string.button_delete, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface pDialog2, int pId2) {

               AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(MarkerEditActivity.this);
               deleteDialogBuilder.setMessage(R.string.do_you_want_delete_contact)
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                     public final void onClick(DialogInterface pDialog2, int pId2) {

                        MapShape marker = MarkerEditActivity.this.marker;
                        // This indexes marker.contacts using the size of contacts, so contacts must
                        // be the same list object as marker.contacts, as onCreate passes it.
                        final int indexInList = contacts.size() - position - 1;
                        ChangeLog.INSTANCE.logDeletion(marker.uid, marker.contacts.get(indexInList).uuid, ChangeType.CONTACT);
                        marker.contacts.remove(indexInList);
                        adapter.notifyDataSetChanged();
                     }
                  })
                  .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                     public final void onClick(DialogInterface pDialog2, int pId2) {
                     }
                  });
               AlertDialog alert = deleteDialogBuilder.create();
               alert.show();
            }
         });
      }
      if (position != -1) {
         // Prefills the fields from the same reversed index the OK handler writes to.
         TextMarker contact = contacts.get(contacts.size() - position - 1);
         editContactName.setText(contact.name);
         editContactPhone1.setText(contact.phone);
         editContactEmail.setText(contact.email);
         editContactNote.setText(contact.title);
      }
      alert.create().show();
   }

   /**
    * Adds an event when position is -1, otherwise edits or deletes the one at that row, counting
    * from the end of events as in showContactDialog. The dialog's date lives in the shared
    * eventDateMillis: it is reset to now on open, then overwritten with the existing event's date
    * or -1 when it has none, and replaced by any value picked.
    */
   public final void showEventDialog(final int position, final EventListAdapter adapter, final ArrayList<DateMarker> events) {

      LayoutInflater inflater = LayoutInflater.from(MarkerEditActivity.this);
      AlertDialog.Builder alert = new AlertDialog.Builder(MarkerEditActivity.this);
      final View dialogView = inflater.inflate(R.layout.event_input, null);
      alert.setView(dialogView);
      final java.util.Date createdDate;
      final java.util.Date itemDate;
      if (position != -1) {
         createdDate = events.get(events.size() - position - 1).createdAt;
         itemDate = events.get(events.size() - position - 1).date;
      } else {
         createdDate = new Date();
         itemDate = new Date();
      }
      // For a new event the shown and saved date starts as the current time. For an existing event
      // the reset is overwritten after the dialog is shown.
      eventDateMillis = System.currentTimeMillis();
      String dateString = AppUtils.formatDate(createdDate);
      alert.setTitle(String.format(getString(R.string.event_format), dateString));

      final EditText editEventText = (EditText) dialogView.findViewById(R.id.editEventText);
      final TextView editEventDateTime = (TextView) dialogView.findViewById(R.id.eventWhenDateTime);
      ImageButton buttonSetupDateTime = (ImageButton) dialogView.findViewById(R.id.buttonSetupEventDateTime);
      buttonSetupDateTime.setOnClickListener(new View.OnClickListener() {

         public final void onClick(View v) {
            final View datetimeLayout = LayoutInflater.from(MarkerEditActivity.this).inflate(R.layout.date_time_picker, null);
            final AlertDialog dateDialog = new AlertDialog.Builder(MarkerEditActivity.this).create();
            final DatePicker datePicker = (DatePicker) datetimeLayout.findViewById(R.id.date_picker);
            final TimePicker timePicker = (TimePicker) datetimeLayout.findViewById(R.id.time_picker);
            // The picker opens on the item's date, or on now when that is null.
            Date pickerDate = itemDate == null ? new Date() : itemDate;
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(pickerDate);
            datePicker.init(calendar.get(Calendar.YEAR),
               calendar.get(Calendar.MONTH),
               calendar.get(Calendar.DAY_OF_MONTH),
               null);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            datetimeLayout.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
               public final void onClick(View v) {
                  DatePicker datePicker = (DatePicker) datetimeLayout.findViewById(R.id.date_picker);
                  TimePicker timePicker = (TimePicker) datetimeLayout.findViewById(R.id.time_picker);
                  // DatePicker months are zero-based, like Calendar, so the month passes straight
                  // through. The time is taken in the default time zone.
                  Calendar calendar = new GregorianCalendar(datePicker.getYear(),
                     datePicker.getMonth(),
                     datePicker.getDayOfMonth(),
                     timePicker.getCurrentHour(),
                     timePicker.getCurrentMinute());
                  // Updates the shared value that the OK handler reads, so the picked time is
                  // saved only if OK is pressed afterwards.
                  eventDateMillis = calendar.getTimeInMillis(); // Event millis
                  editEventDateTime.setText(AppUtils.formatTimestamp(eventDateMillis));
                  dateDialog.dismiss();
               }
            });

            dateDialog.setView(datetimeLayout);
            dateDialog.show();
         }
      });

      alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

         public final void onClick(DialogInterface dialog, int whichButton) {
            DateMarker event;
            if (position == -1) {
               event = new DateMarker();
            } else {
               event = events.get(events.size() - position - 1);
            }
            // Date
            if (eventDateMillis != -1) {
               event.date = new Date(eventDateMillis);
            } else {
               event.date = null;
            }

            event.setTitle(editEventText.getText().toString());
            event.updatedAt = createdDate;
            if (position == -1) {
               // Only new events are appended; an edited event is changed in place.
               events.add(event);
            }
            adapter.notifyDataSetChanged();
         }
      })
         .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dialog, int whichButton) {
            }
         });

      if (position != -1) {
         alert.setNeutralButton(R.string.button_delete, new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface pDialog2, int pId2) {
               AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(MarkerEditActivity.this);
               deleteDialogBuilder.setMessage(R.string.do_you_really_want_to_delete_this_event)
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                     public final void onClick(DialogInterface pDialog2, int pId2) {
                        MapShape marker = MarkerEditActivity.this.marker;
                        // This indexes marker.events using the size of events, so events must be
                        // the same list object as marker.events, as onCreate passes it.
                        final int indexInList = events.size() - position - 1;
                        ChangeLog.INSTANCE.logDeletion(marker.uid, marker.events.get(indexInList).uuid, ChangeType.EVENT);
                        marker.events.remove(indexInList);
                        adapter.notifyDataSetChanged();
                     }
                  })
                  .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                     public final void onClick(DialogInterface pDialog2, int pId2) {
                     }
                  });
               AlertDialog alert = deleteDialogBuilder.create();
               alert.show();
            }
         });
      }

      // The dialog is shown before the fields are filled. The views are the same objects either
      // way, so setText still shows up.
      alert.create().show();
      if (position != -1) {
         editEventText.setText(events.get(events.size() - position - 1).title);
         // Date
         if (events.get(events.size() - position - 1).date != null) {
            eventDateMillis = events.get(events.size() - position - 1).date.getTime();
         } else {
            eventDateMillis = -1;
         }
      }
      // -1 leaves the date label empty; any other value is formatted as a timestamp.
      if (eventDateMillis == -1) {
         editEventDateTime.setText("");
      } else {
         editEventDateTime.setText(AppUtils.formatTimestamp(eventDateMillis));
      }

   }

   /**
    * Adds a note when position is -1, otherwise edits or deletes the note at that row, counting
    * from the end of notes as in showContactDialog. The title shows the note's creation date, or
    * today for a new note.
    */
   public final void showNoteDialog(final int position, final NoteListAdapter adapter, final ArrayList<Marker2> notes) {

      LayoutInflater inflater = LayoutInflater.from(MarkerEditActivity.this);
      AlertDialog.Builder alert = new AlertDialog.Builder(MarkerEditActivity.this);
      final View dialogView = inflater.inflate(R.layout.note_input, null);
      alert.setView(dialogView);
      final java.util.Date createdDate;
      if (position != -1) {
         createdDate = notes.get(notes.size() - position - 1).createdAt;
      } else {
         createdDate = new Date();
      }
      String dateString = AppUtils.formatDate(createdDate);
      alert.setTitle(String.format(getString(R.string.note__pr), dateString));

      final EditText editNoteText = (EditText) dialogView.findViewById(R.id.editNoteText);

      alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

         public final void onClick(DialogInterface dialog, int whichButton) {
            Marker2 notesEntry;
            if (position == -1) {
               notesEntry = new Marker2();
            } else {
               notesEntry = notes.get(notes.size() - position - 1);
            }
            notesEntry.setTitle(editNoteText.getText().toString());
            // updatedAt receives createdDate: the existing note's createdAt, or the time the
            // dialog opened for a new note.
            notesEntry.updatedAt = createdDate;
            if (position == -1) {
               // A new note is appended even when its text is empty, unlike the contact dialog.
               notes.add(notesEntry);
            }
            adapter.notifyDataSetChanged();
         }
      })
         .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int whichButton) {
            }
         });
      if (position != -1) {
         alert.setNeutralButton(R.string.button_delete, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface pDialog2, int pId2) {
               AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(MarkerEditActivity.this);
               deleteDialogBuilder.setMessage(R.string.do_you_want_delete_note)
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                     public final void onClick(DialogInterface pDialog2, int pId2) {
                        // This indexes marker.notes using the size of notes, so notes must be the
                        // same list object as marker.notes, as onCreate passes it.
                        final int indexInList = notes.size() - position - 1;
                        MapShape marker = MarkerEditActivity.this.marker;
                        ChangeLog.INSTANCE.logDeletion(marker.uid, marker.notes.get(indexInList).uuid, ChangeType.NOTE);
                        marker.notes.remove(indexInList);
                        adapter.notifyDataSetChanged();
                     }
                  })
                  .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                     public final void onClick(DialogInterface pDialog2, int pId2) {
                     }
                  });
               AlertDialog alert = deleteDialogBuilder.create();
               alert.show();
            }
         });
      }
      alert.create().show();
      if (position != -1) {
         // Prefills the text after show, from the same reversed index that OK and Delete use.
         editNoteText.setText(notes.get(notes.size() - position - 1).title);
      }
   }

   /**
    * Adds a task when position is -1, otherwise edits or deletes one. The status and priority
    * spinner positions are stored as status and priority.
    */
   public final void showTaskDialog(final int position, final TaskRowAdapter adapter, final ArrayList<TimedMarker> tasks) {

      LayoutInflater inflater = LayoutInflater.from(MarkerEditActivity.this);
      AlertDialog.Builder alert = new AlertDialog.Builder(MarkerEditActivity.this);
      final View dialogView = inflater.inflate(R.layout.task_input, null);
      alert.setView(dialogView);
      final Date createdDate;
      final Date itemDate;
      if (position != -1) {
         createdDate = tasks.get(tasks.size() - position - 1).createdAt;
         itemDate = tasks.get(tasks.size() - position - 1).date;
      } else {
         createdDate = new Date();
         itemDate = new Date();
      }
      // Resets the value shared with the event dialog. A new task therefore defaults to the
      // current time, and an existing task replaces it with its own date further down.
      eventDateMillis = System.currentTimeMillis();
      String dateString = AppUtils.formatDate(createdDate);
      alert.setTitle(String.format(getString(R.string.task__pr), dateString));

      final EditText editTaskText = (EditText) dialogView.findViewById(R.id.editTaskText);
      final Spinner spinnerStatus = (Spinner) dialogView.findViewById(R.id.spinnerStatus);
      final Spinner spinnerPriority = (Spinner) dialogView.findViewById(R.id.spinnerPriority);
      final TextView editEventDateTime = (TextView) dialogView.findViewById(R.id.taskWhenDateTime);
      ImageButton buttonSetupDateTime = (ImageButton) dialogView.findViewById(R.id.buttonSetupDateTime);
      buttonSetupDateTime.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View v) {
            final View datetimeLayout = LayoutInflater.from(MarkerEditActivity.this).inflate(R.layout.date_time_picker, null);
            final AlertDialog dateDialog = new AlertDialog.Builder(MarkerEditActivity.this).create();
            final DatePicker datePicker = (DatePicker) datetimeLayout.findViewById(R.id.date_picker);
            final TimePicker timePicker = (TimePicker) datetimeLayout.findViewById(R.id.time_picker);
            // The picker opens on the task's date, or on now when the task has none.
            Date pickerDate = itemDate == null ? new Date() : itemDate;
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(pickerDate);
            datePicker.init(calendar.get(Calendar.YEAR),
               calendar.get(Calendar.MONTH),
               calendar.get(Calendar.DAY_OF_MONTH),
               null);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            datetimeLayout.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
               public final void onClick(View v) {
                  DatePicker datePicker = (DatePicker) datetimeLayout.findViewById(R.id.date_picker);
                  TimePicker timePicker = (TimePicker) datetimeLayout.findViewById(R.id.time_picker);
                  Calendar calendar = new GregorianCalendar(datePicker.getYear(),
                     datePicker.getMonth(),
                     datePicker.getDayOfMonth(),
                     timePicker.getCurrentHour(),
                     timePicker.getCurrentMinute());
                  // Only the label and the shared value change here; the task gets the date when
                  // OK is pressed.
                  eventDateMillis = calendar.getTimeInMillis();
                  editEventDateTime.setText(AppUtils.formatTimestamp(eventDateMillis));

                  dateDialog.dismiss();
               }
            });

            dateDialog.setView(datetimeLayout);
            dateDialog.show();
         }
      });

      alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

         public final void onClick(DialogInterface dialog, int whichButton) {
            TimedMarker task;
            if (position == -1) {
               task = new TimedMarker();
            } else {
               task = tasks.get(tasks.size() - position - 1);
            }

            // Date
            if (eventDateMillis != -1) {
               task.date = new Date(eventDateMillis);
            } else {
               task.date = null;
            }
            task.setTitle(editTaskText.getText().toString());
            task.updatedAt = createdDate;

            // Priority and status
            task.priority = spinnerPriority.getSelectedItemPosition();
            // Both index statusNames and priorityNames.
            task.status = spinnerStatus.getSelectedItemPosition();
            // Only new tasks are appended; edited ones are changed in place through the reversed
            // index.
            if (position == -1) {
               tasks.add(task);
            }
            adapter.notifyDataSetChanged();
         }
      })
         .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int whichButton) {
            }
         });
      if (position != -1) {
         alert.setNeutralButton(R.string.button_delete, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface pDialog2, int pId2) {
               AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(MarkerEditActivity.this);
               deleteDialogBuilder.setMessage(R.string.do_you_want_to_delete_task)
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                     public final void onClick(DialogInterface pDialog2, int pId2) {
                        MapShape marker = MarkerEditActivity.this.marker;
                        // This indexes marker.tasks using the size of tasks, so tasks must be the
                        // same list object as marker.tasks, as onCreate passes it.
                        final int indexInList = tasks.size() - position - 1;
                        ChangeLog.INSTANCE.logDeletion(marker.uid, marker.tasks.get(indexInList).uuid, ChangeType.TASK);
                        marker.tasks.remove(indexInList);
                        adapter.notifyDataSetChanged();
                     }
                  })
                  .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                     public final void onClick(DialogInterface pDialog2, int pId2) {
                     }
                  });
               AlertDialog alert = deleteDialogBuilder.create();
               alert.show();
            }
         });
      }
      // Both spinners start at position 0. For an existing task they are moved to its stored
      // status and priority after the dialog is shown.
      spinnerStatus.setAdapter(new ArrayAdapter(MarkerEditActivity.this, android.R.layout.simple_list_item_1, statusNames));
      spinnerStatus.setSelection(0);
      spinnerPriority.setAdapter(new ArrayAdapter(MarkerEditActivity.this, android.R.layout.simple_list_item_1, priorityNames));
      spinnerPriority.setSelection(0);
      alert.create().show();
      if (position != -1) {
         TimedMarker task = tasks.get(tasks.size() - position - 1);
         editTaskText.setText(task.title);
         spinnerStatus.setSelection(task.status);
         spinnerPriority.setSelection(task.priority);
         // Date
         eventDateMillis = (task.date != null) ? task.date.getTime() : -1;
      }

      if (eventDateMillis == -1) {
         editEventDateTime.setText("");
      } else {
         editEventDateTime.setText(AppUtils.formatTimestamp(eventDateMillis));
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.marker_dialog);
      getSupportActionBar().hide();
      // Must follow setContentView, because the @Bind fields are looked up in the layout just set.
      ButterKnife.bind(this);
      TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
      tabHost.setup();
      // Three tabs are added, for info, contacts and register, each showing one ScrollView. Their
      // order sets the child indexes used for the colors below.
      TabHost.TabSpec spec = tabHost.newTabSpec(this.getString(R.string.info));
      spec.setContent(R.id.ScrollView01);
      spec.setIndicator(this.getString(R.string.info));
      TabHost.TabSpec spec3 = tabHost.newTabSpec(this.getString(R.string.contacts));
      spec3.setContent(R.id.ScrollView02);
      spec3.setIndicator(this.getString(R.string.contacts));
      TabHost.TabSpec spec6 = tabHost.newTabSpec(this.getString(R.string.register));
      spec6.setContent(R.id.ScrollView03);
      spec6.setIndicator(this.getString(R.string.register));
      tabHost.addTab(spec);
      tabHost.addTab(spec3);
      tabHost.addTab(spec6);
      // Set text colors
      TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
      tv.setTextColor(Color.GRAY);
      tv = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
      tv.setTextColor(Color.GRAY);
      tv = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
      tv.setTextColor(Color.GRAY);

      Bundle extras = getIntent().getExtras();
      String figureUUID = null;
      LatLng coordinates = null;
      if (extras != null) {
         figureUUID = extras.getString("FIGURE_UID");
         // An empty FIGURE_UID is treated the same as a missing one, which leads to creating a new
         // marker.
         if (figureUUID == null || figureUUID.equals("")) {
            figureUUID = null;
         }
         coordinates = (LatLng) extras.get("COORDINATES");
         // Without MAP_ID this stays -1, and photos can then only be found in memory.
         mapId = extras.getLong("MAP_ID", -1);
      }
      marker = null;
      // No uid means a new marker. hasChanges starts true so that closing asks before discarding
      // it.
      if (figureUUID == null || figureUUID.equals("")) {
         hasChanges = true;
         isNewMarker = true;
         marker = new MapShape(MapShape.TYPE_MARKER);
         // The new marker gets a point only when a COORDINATES extra was passed.
         if (coordinates != null && !coordinates.equals("")) {
            marker.setPoint(coordinates);
         }
      } else {
         marker = ShapeStore.INSTANCE.get(figureUUID);
         isNewMarker = false;
         hasChanges = false;
      }
      spinnerMarker.setVisibility(View.VISIBLE);
      ArrayList<GroupItem> coll = GroupRegistry.INSTANCE.getItems();
      // Names are listed in registry order, so a spinner position is the index getByPosition and
      // indexOfGroup work with.
      String[] groupItemArray = new String[coll.size()];
      int i = 0;
      for (GroupItem groupItem : coll) {
         groupItemArray[i] = groupItem.name;
         i++;
      }
      DropDownAdapter<String> adapter = new DropDownAdapter<>(MarkerEditActivity.this, groupItemArray);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinnerMarker.setAdapter(adapter);
      spinnerMarker.setSelection(0);
      this.spinnerMarker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         public final void onItemSelected(AdapterView<?> pParent, View pView, int pPosition, long pId) {
            GroupItem group = GroupRegistry.INSTANCE.getByPosition(pPosition);
            imgIcon.setImageResource(GroupRegistry.INSTANCE.getIconResource(group.id));
            // Android also calls this on the first layout; only another group than the marker's counts.
            hasChanges = hasChanges || pPosition != GroupRegistry.INSTANCE.indexOfGroup(marker.groupId);
         }

         public final void onNothingSelected(AdapterView<?> pParent) {
         }
      });

      currencyTextView.setText(AppUtils.getCurrencySymbol());
      // Spinner P2W (10 % .. 100 %)
      spinnerP2w.setVisibility(View.VISIBLE);
      // Builds "10 %" for n = 1 up to "100 %" for n = 10. The default selection 4 is "50 %".
      String[] percentItems = new String[10];
      for (int n = 1; n <= 10; n++) {
         percentItems[n - 1] = n * 10 + " %";
      }
      ColorSpinnerAdapter<String> adapter2 = new ColorSpinnerAdapter<>(MarkerEditActivity.this, percentItems);
      adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinnerP2w.setAdapter(adapter2);
      // This default applies to new markers. An existing marker moves the selection to p2w / 10 -
      // 1 below.
      spinnerP2w.setSelection(4);
      if (isNewMarker == false) {
         markertitle.setText(marker.title);
         desc.setText(marker.description);
         shortInfo.setText(marker.note);
         // Selects the marker's group and shows its icon. The selection listener also fires, but
         // it leaves hasChanges alone because the position matches the stored group.
         int index = GroupRegistry.INSTANCE.indexOfGroup(marker.groupId);
         this.spinnerMarker.setSelection(index);
         imgIcon.setImageResource(GroupRegistry.INSTANCE.getIconResource(marker.groupId));
         // P2w must be a multiple of 10 in 10 to 100: p2w 70 gives 7, which selects index 6
         // ("70 %").
         int p2w = (marker.p2w / 10);
         spinnerP2w.setSelection(p2w - 1);
         // Delete marker button
         buttonDeleteMarker.setVisibility(View.VISIBLE);
         buttonDeleteMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               // The uid is captured now so the confirm handler looks up the marker by it later.
               final String markerUid = marker.uid;

               AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(MarkerEditActivity.this);
               deleteDialogBuilder.setMessage(getString(R.string.do_you_really_want_to_delete_the_marker))
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                     public final void onClick(DialogInterface pDialog2, int pId2) {
                        MapShape shape = ShapeStore.INSTANCE.get(markerUid);
                        // Any marker object attached to the shape is removed before the shape
                        // leaves ShapeStore.
                        if (shape.marker != null) {
                           shape.marker.remove();
                        }
                        ShapeStore.INSTANCE.remove(markerUid);
                        Toast.makeText(MarkerEditActivity.this,
                           String.format(getString(R.string.marker_has_been_removed), shape.title),
                           Toast.LENGTH_SHORT).show();
                        // RESULT_FIRST_USER marks a deletion, unlike the RESULT_CANCELED used by
                        // both the save and discard paths.
                        setResult(RESULT_FIRST_USER, new Intent());
                        MarkerEditActivity.this.finish();
                     }
                  })
                  .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                     public final void onClick(DialogInterface pDialog2, int pId2) {
                     }
                  });
               AlertDialog alertDialog = deleteDialogBuilder.create();
               alertDialog.show();

            }
         });

      } else {
         GroupItem group = GroupRegistry.INSTANCE.getByPosition(0);
         // A new marker shows the icon of the group at position 0, which matches the spinner's
         // default selection.
         imgIcon.setImageResource(GroupRegistry.ICON_RESOURCES[group.iconId]);
         buttonDeleteMarker.setVisibility(View.GONE);
      }

      buttonCancelMarker.setOnClickListener(new View.OnClickListener() {

         public final void onClick(View p1) {
            // With no changes the editor closes at once. Otherwise "Save" goes through
            // onBackPressed and "Discard" through closeMarker.
            if (hasChanges == true) {
               final AlertDialog.Builder saveOrCancelDialog = new AlertDialog.Builder(MarkerEditActivity.this);
               saveOrCancelDialog.setMessage(getString(R.string.do_you_really_want_to_close))
                  .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                     public final void onClick(DialogInterface pDialog2, int pId2) {
                        MarkerEditActivity.this.onBackPressed();
                     }
                  }).setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                  public final void onClick(DialogInterface pDialog2, int pId2) {
                     closeMarker();
                  }
               });
               AlertDialog dialog = saveOrCancelDialog.create();
               dialog.show();
            } else {
               closeMarker();
            }
         }
      });

      buttonOkMarker.setOnClickListener(new android.view.View.OnClickListener() {
         public final void onClick(View p1) {
            MarkerEditActivity.this.onBackPressed();
         }
      });

      buttonOpenNavigationMarker.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View v) {
            // Navigation targets only the first point; a marker with no points shows a toast
            // instead.
            if (marker.hasPoints()) {
               NavigationHelper.startNavigation(MarkerEditActivity.this, marker.getFirstPoint());
            } else {
               Toast.makeText(MarkerEditActivity.this, R.string.no_location, Toast.LENGTH_SHORT).show();
            }
         }
      });

      // This must run after marker has been resolved, because the strip reads marker.photos.
      refreshPhotoButtons();
      tvCreatedAt.setText(AppUtils.formatDate(marker.created));
      tvUpdatedAt.setText(AppUtils.formatDate(marker.modified));
      // The address is prefilled only for existing markers with a non-null address.
      if (isNewMarker == false && marker.address != null) {
         address.setText(marker.address);
      }

      // Contacts

      final ContactListAdapter contactAdapter = new ContactListAdapter(MarkerEditActivity.this, marker.contacts);
      listviewContacts.setAdapter(contactAdapter);
      listviewContacts.setExpanded(true);
      listviewContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public final void onItemClick(AdapterView<?> aAdapter, View aView, int aPosition, long aId) {
            MarkerEditActivity.this.showContactDialog(aPosition, contactAdapter, marker.contacts);
         }
      });
      buttonAddContact.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View v) {
            MarkerEditActivity.this.showContactDialog(-1, contactAdapter, marker.contacts);
         }
      });

      btnRefreshAddress.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View v) {
            // Without a point the refresh button does nothing and shows no message.
            if (marker.hasPoints()) {
               // An indeterminate, cancelable progress dialog. Touching outside it does not
               // dismiss it.
               geocodingDialog = ProgressDialog.show(MarkerEditActivity.this,
                  null,
                  getString(R.string.geocoding_in_progress),
                  true,
                  true,
                  null);
               geocodingDialog.setCanceledOnTouchOutside(false);

               final ArrayList<AddressQuery> addressQueries = new ArrayList<>();
               // A single query is built from the first point's latitude and longitude.
               addressQueries.add(new AddressQuery(marker.getFirstPoint().latitude, (marker.getFirstPoint()).longitude));
               new GeocodeTask(MarkerEditActivity.this, new GeocodeCallback() {
                  public final void onError(String aError) {
                     geocodingDialog.dismiss();
                     DialogHelper.INSTANCE.showAlert(MarkerEditActivity.this, getString(R.string.error), aError);
                  }

                  public final void onResults(ArrayList<GeocodeResult> aResults) {
                     geocodingDialog.dismiss();
                     int resultsCount = aResults.size();
                     // An address is applied only when there is exactly one result. Zero or
                     // several results leave the field unchanged and show no message.
                     if (resultsCount == 1) {
                        GeocodeResult result = aResults.get(0);
                        Address place = result.address;
                        StringBuilder textBuilder = new StringBuilder("");
                        for (int i = 0; i <= place.getMaxAddressLineIndex(); i++) {
                           textBuilder.append(place.getAddressLine(i));
                           if (i != place.getMaxAddressLineIndex()) {
                              textBuilder.append(", ");
                           }
                        }
                        hasChanges = true;
                        address.setText(textBuilder.toString());
                     }
                  }
               }).execute(addressQueries);
            }
         }
      });

      // Calendar Events
      final EventListAdapter eventAdapter = new EventListAdapter(MarkerEditActivity.this, marker.events);
      buttonAddEvent.setOnClickListener(new View.OnClickListener() {

         public final void onClick(View v) {
            MarkerEditActivity.this.showEventDialog(-1, eventAdapter, marker.events);
         }
      });
      listviewEvents.setAdapter(eventAdapter);
      listviewEvents.setExpanded(true);
      listviewEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public final void onItemClick(AdapterView<?> aAdapter, View aView, int aPosition, long aId) {
            MarkerEditActivity.this.showEventDialog(aPosition, eventAdapter, marker.events);
         }
      });

      // Tasks
      final TaskRowAdapter taskAdapter2 = new TaskRowAdapter(MarkerEditActivity.this, marker.tasks);
      listviewTasks.setAdapter(taskAdapter2);
      listviewTasks.setExpanded(true);
      listviewTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public final void onItemClick(AdapterView<?> aAdapter, View aView, int aPosition, long aId) {
            MarkerEditActivity.this.showTaskDialog(aPosition, taskAdapter2, marker.tasks);
         }
      });
      buttonTask.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View v) {
            MarkerEditActivity.this.showTaskDialog(-1, taskAdapter2, marker.tasks);
         }
      });

      // Notes
      final NoteListAdapter noteAdapter2 = new NoteListAdapter(MarkerEditActivity.this, marker.notes);
      listviewNotes.setAdapter(noteAdapter2);
      listviewNotes.setExpanded(true);
      listviewNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public final void onItemClick(AdapterView<?> aAdapter, View aView, int aPosition, long aId) {
            MarkerEditActivity.this.showNoteDialog(aPosition, noteAdapter2, marker.notes);
         }
      });
      buttonNote.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View v) {
            MarkerEditActivity.this.showNoteDialog(-1, noteAdapter2, marker.notes);
         }
      });

      // Text Change listeners
      markertitle.addTextChangedListener(this.changeWatcher);
      desc.addTextChangedListener(this.changeWatcher);
      shortInfo.addTextChangedListener(this.changeWatcher);
      currencyTextView.addTextChangedListener(this.changeWatcher);
      address.addTextChangedListener(this.changeWatcher);

   }

   /**
    * Resumes whatever was waiting on a permission. Code 62 continues the pending camera or gallery
    * action, and code 63 saves the photo in selectedPhotoIndex. A denial or an empty result does
    * nothing.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch (requestCode) {
         case 62: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
               && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               // Only CAMERA and GALLERY resume an action; any other pendingPhotoSource value is
               // ignored.
               if (pendingPhotoSource == PhotoSource.CAMERA) {
                  takePhoto();
               } else {
                  if (pendingPhotoSource == PhotoSource.GALLERY) {
                     pickPhoto();
                  }
               }
            }
            break;
         }
         case 63: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
               && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

               // Uses the slot recorded when the menu was opened, because the menu's own index is
               // no longer available here.
               savePhotoLocally(selectedPhotoIndex);

            }
            break;
         }
         default:
            // Do nothing.
      }
   }
}
