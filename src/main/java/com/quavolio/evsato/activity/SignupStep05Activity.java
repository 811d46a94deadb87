/*
 * Collects the last sign-up details (name, age, gender and an optional profile photo), registers
 * the user and then takes the new account through sign-in to SignupStepEndActivity. The photo
 * comes from the camera, the gallery or, for non-EVSATO accounts, a remote URL. The ImageView's
 * Boolean tag records whether the picture on screen must be uploaded later. Pressing next
 * validates the form, copies it into registerUserData and starts a chain of server callbacks:
 * register, sign in by token or by account and password, read the user info, read door
 * permissions, optionally upload the photo, then leave. Most steps run only after the previous
 * callback reports success, and every debounced click shares one lastClickTime.
 */
package com.quavolio.evsato.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavolio.evsato.ProfileCacheThread;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.util.ActivityMgt;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.BitmapUtil;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.Authentication.RequestUserToken;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.api.Registration.RegisterUser;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.image.ImageUploadResponse;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SignupStep05Activity extends BaseActivity {

    /**
     * Request codes given to startActivityForResult, so onActivityResult can tell a camera capture
     * (0) from a gallery pick (1). Both are final ints with constant values, which is what lets
     * them be used as case labels in that switch.
     */
    private final int cameraRequestCode = 0;
    private final int galleryRequestCode = 1;

    protected ImageView profileImage;

    protected ImageButton cameraButton;

    protected RadioButton maleRadio;
    private RadioButton femaleRadio;

    protected EditText nameInput;
    protected EditText ageInput;

    protected Button nextButton;

    /**
     * Stays null until goToSignupEnd builds the intent for the end screen.
     */
    protected Intent nextIntent = null;

    /**
     * Time of the last accepted click, taken from SystemClock.elapsedRealtime(). The camera, next,
     * back and gender listeners and the photo dialog buttons all read and write it, so an accepted
     * click on any of them blocks all of them for 1000 ms.
     */
    private long lastClickTime = 0;

    private ImageButton backButton;

    /**
     * Path of the file the camera is asked to write to. launchCamera sets it and loadCapturedImage
     * reads it back after the capture returns.
     */
    private String photoFilePath;
    /**
     * Optional extra that stays null when the launching intent lacks it. The token sign-in path
     * sends it to the server and reads the photo URL from it.
     */
    private AuthSignInData authSignInData;
    /**
     * Required extra: onCreate reads its auth type at once, and fillRegisterData writes the form
     * values into it before registration.
     */
    private RegisterUserData registerUserData;
    /**
     * User returned by fetchMyUserInfo. uploadImageBytes stores the new profile URL in it, and
     * goToSignupEnd saves it before leaving.
     */
    private UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_step05);

        // Binds the views and sets the profile image tag to false. This has to run before the
        // auth-type branch below, which writes to nameInput and cameraButton.
        stopSmartEvsaToService();

        if (getIntent().getSerializableExtra("AuthSignInData") != null) {
            authSignInData = (AuthSignInData)getIntent().getSerializableExtra("AuthSignInData");
        }

        // This extra must be present, because getAuthType() is called on it right away.
        registerUserData = (RegisterUserData)getIntent().getSerializableExtra("RegisterUserData");

        // For any AuthType other than EVSATO, the name is pre-filled, the camera button is hidden
        // and the photo is fetched from getPhotoUrl(). The image tag stays false, so that photo is
        // never uploaded as bytes; the token sign-in path sends the URL through updateProfileUrl
        // instead.
        AuthType authType = registerUserData.getAuthType();
        if (authType != AuthType.EVSATO) {
            nameInput.setText(registerUserData.getName());
            cameraButton.setVisibility(View.INVISIBLE);

            String photoUrl = registerUserData.getPhotoUrl();
            loadProfileImageFromUrl(photoUrl);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After request code 200 the photo dialog is reopened, but only when the first and second
        // results are both granted. Denying either one leaves the screen unchanged.
        switch (requestCode) {
            case 200: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showPhotoDialog();
                }
            }
        }
    }


    /**
     * Finds each view and attaches its listener. The profile image starts with tag false, so the
     * boolean cast in uploadProfileImageIfNeeded never meets a null tag, even when no photo was
     * ever chosen.
     */
    private void stopSmartEvsaToService() {
        backButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);
        profileImage = (ImageView)findViewById(R.id.signup05_profile_image);
        profileImage.setTag(false);

        cameraButton = (ImageButton)findViewById(R.id.signup05_camera_image);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Drops a click that comes less than 1000 ms after the last accepted one. With
                // lastClickTime at 5000, a click at 5600 returns here; one at 6000 passes and
                // becomes the new lastClickTime.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showPhotoDialog();
            }
        });

        maleRadio = (RadioButton)findViewById(R.id.signup05_gender_male);
        maleRadio.setOnClickListener(genderClickListener);

        femaleRadio = (RadioButton)findViewById(R.id.signup05_gender_female);
        femaleRadio.setOnClickListener(genderClickListener);

        nameInput = (EditText)findViewById(R.id.signup05_name_input_text);
        // The watcher trims the name to 20 characters as it is typed or pasted.
        nameInput.addTextChangedListener(nameTextWatcher);

        // Age has no watcher. Its text is only checked when next is pressed.
        ageInput = (EditText)findViewById(R.id.signup05_age_input_text);

        nextButton = (Button)findViewById(R.id.signup05_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same 1000 ms guard as the camera button, which keeps a double tap from starting
                // registration twice.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                onNextClicked();
            }
        });
    }

    /**
     * Returns true only when a name is entered and the age lies between 7 and 110 inclusive. On
     * failure it posts the matching message dialog and returns false, and onNextClicked then stops
     * before touching registerUserData.
     */
    protected boolean handleRootDetection() {

        String name = nameInput.getText().toString();
        String inAge = ageInput.getText().toString();

        // 성명, 나이는 필수 입력항목임. 미입력시 에러 메시지 출력
        if (name.equals("")) {
            // An empty name shows the name-required message.
            bindKService();
            return false;
        }

        // An empty age becomes -1, so it fails the range test below. For example, "" gives -1 and
        // an error, "6" gives an error, "7" and "110" pass, and "111" fails.
        if (inAge.equals("")) inAge = "-1";
        int age = Integer.parseInt(inAge);
        if (age < 7 || age > 110) {
            showAgeInputError();
            return false;
        }

        return true;
    }

    private void bindKService() {

        // A zero delay still queues the dialog on this thread's looper, so it is shown after the
        // current click handler returns instead of inside it.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                String msg = getString(R.string.signup05_name_input_check_01);
                showMessageDialog(msg, DialogType.INFORMATION, null);
            }
        }, 0);
    }

    private void showAgeInputError() {

        // Same queued-dialog pattern as bindKService, here with the age range message.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                String msg = getString(R.string.signup05_age_input_check_01);
                showMessageDialog(msg, DialogType.INFORMATION, null);
            }
        }, 0);
    }

    protected void goToNextScreen(Intent intent) {
        ActivityMgt.getInstance().removeAll();
        startActivity(intent);
        // Passing 0 and 0 turns off the enter and exit animations for this switch.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or capture is ignored, so the image and its tag keep their previous
        // values.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case cameraRequestCode:

                    // At KitKat and below, launchCamera gives no EXTRA_OUTPUT. The camera then
                    // returns a small bitmap in the "data" extra, which is shown directly and
                    // marked for upload.
                    if (data != null && data.getData() == null && data.getExtras() != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        profileImage.setImageBitmap(BitmapUtil.getRoundedBitmapNoFilter((Bitmap) data.getExtras().get("data")));
                        profileImage.setTag(true);
                    } else if ((data == null) || (data.getData() == null)) {
                        loadCapturedImage();
                    } else {
                        // A result that carries a URI is handled the same way as a gallery pick.
                        setPhotoFromIntent(data);
                    }
                    break;
                case galleryRequestCode:
                    // A gallery result without data is ignored.
                    if (data != null) {
                        setPhotoFromIntent(data);
                    }
                    break;
            }
        }
    }

    /**
     * Offers gallery, camera or the default picture. It returns at once when
     * checkCameraStoragePermission() is false, and onRequestPermissionsResult calls it again once
     * both permissions are granted.
     */
    private void showPhotoDialog() {

        if(!checkCameraStoragePermission()){
            return;
        }

        DialogInterface.OnClickListener btnCameraListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                launchCamera();
            }
        };

        DialogInterface.OnClickListener btnGalleryListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                launchGallery();
            }
        };

        DialogInterface.OnClickListener btnDefaultListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Dismissed explicitly before the picture is swapped back to the bundled default.
                dialog.dismiss();

                // 이미지 설정
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.comm_def_photo);
                profileImage.setImageBitmap(bm);
                // A false tag means the default picture is not uploaded, and
                // uploadProfileImageIfNeeded goes straight to the end screen.
                profileImage.setTag(false);
            }
        };



        // From API 21 the neutral button opens the camera and the negative button restores the
        // default. Below 21 those two swap, while gallery stays the positive button in both cases.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.photo_upload_title))
                    .setPositiveButton(getString(R.string.photo_button_gallery_title), btnGalleryListener)
                    .setNeutralButton(getString(R.string.photo_button_camera_title), btnCameraListener)
                    .setNegativeButton(getString(R.string.photo_button_default_title), btnDefaultListener)
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.photo_upload_title))
                    .setPositiveButton(getString(R.string.photo_button_gallery_title), btnGalleryListener)
                    .setNeutralButton(getString(R.string.photo_button_default_title), btnDefaultListener)
                    .setNegativeButton(getString(R.string.photo_button_camera_title), btnCameraListener)
                    .show();
        }
    }

    private void launchCamera() {
        // The current time in the name gives a new file per capture; for example, 1700000000000 ms
        // gives tmp_1700000000000.jpg, so earlier captures are not overwritten.
        String filename = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

        File storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES, "imageSample");
        final File newFile = new File(storageDir, filename);

        if (!storageDir.exists()) {
            // The Pictures/imageSample folder is created on first use so the camera has a place to
            // write.
            storageDir.mkdirs();
        }

        // The authority is the package name plus ".provider". getUriForFile only succeeds when a
        // FileProvider with exactly that authority covers this path.
        Uri newUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", newFile);
        // Kept so loadCapturedImage can find the file after the camera returns, because that
        // result may carry no URI.
        photoFilePath = newFile.getPath();

        // 카메라 앱에 출력 파일의 읽기/쓰기 권한을 넘겨준다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            grantUriPermission("com.android.camera", Uri.parse(photoFilePath), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission("com.android.camera", newUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission("com.hardware.camera2", Uri.parse(photoFilePath), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission("com.hardware.camera2", newUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


        // Only above KitKat is the camera told to write into the file. At KitKat and below the
        // thumbnail branch in onActivityResult handles the result.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
        }

        startActivityForResult(cameraIntent, cameraRequestCode);
    }

    private void launchGallery() {
        // Any image picked here comes back under galleryRequestCode and goes through
        // setPhotoFromIntent.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("vnd.android.cursor.dir/image");
        startActivityForResult(galleryIntent, galleryRequestCode);
    }

    private void loadCapturedImage() {
        try {
            // Decodes in two passes. The first, with inJustDecodeBounds, reads only the image
            // size. calculateInSampleSize then chooses a sample size for the ImageView's current
            // width and height, and the second pass decodes the reduced bitmap.
            BitmapFactory.Options bitOpt = new BitmapFactory.Options();
            bitOpt.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(photoFilePath, bitOpt);
            // 이미지 사이즈 조절
            int widthSize = profileImage.getWidth();
            int heightSize = profileImage.getHeight();
            bitOpt.inSampleSize = BitmapUtil.calculateInSampleSize(bitOpt, widthSize, heightSize);
            bitOpt.inJustDecodeBounds = false;

            Bitmap decodeBitmap = BitmapFactory.decodeFile(photoFilePath, bitOpt);

            // The EXIF orientation is applied so a photo taken sideways shows upright;
            // ORIENTATION_ROTATE_90, for example, becomes a 90 degree rotation before rounding.
            ExifInterface exif = new ExifInterface(photoFilePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degree = exifOrientationToDegrees(orientation);
            Bitmap rotateBitmap = BitmapUtil.rotateImage(decodeBitmap, degree);
            Bitmap roundBmp = BitmapUtil.getRoundedBitmapNoFilter(rotateBitmap);
            profileImage.setImageBitmap(roundBmp);
            profileImage.setTag(true);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a picked or returned image as a rounded bitmap and marks it for upload. A null URI or
     * null bytes leave both the image and the tag as they were.
     */
    private void setPhotoFromIntent(Intent data) {
        Uri uri = data.getData();

        if (null == uri) return;
        byte[] bitmapBytes;

        // URIs with this prefix are read as a stream and copied to a private file first. All other
        // URIs are resolved to a file path through the MediaStore DATA column.
        if (uri.toString().startsWith("content://com.google.android.apps.photos.content")) {
            bitmapBytes = getGooglePhotoBytes(uri);
        } else {
            bitmapBytes = getImageBytesFromFile(uri);
        }
        if (bitmapBytes == null) return;
        // The bytes were already rotated and reduced by the helper, so this decode only turns them
        // back into a bitmap for rounding.
        Bitmap imgBmp = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
        Bitmap roundBmp = BitmapUtil.getRoundedBitmapNoFilter(imgBmp);
        profileImage.setImageBitmap(roundBmp);
        profileImage.setTag(true);
    }

    /**
     * Resolves the URI to a file path and reads its EXIF rotation. It then loads a reduced copy
     * through AppUtils.getResizeFileImage with 4, rotates it, and returns it compressed by
     * BitmapUtil.bitmapToByteArray. Returns null when the EXIF data can't be opened.
     */
    protected byte[] getImageBytesFromFile(Uri uri) {
        String mImgPath = getFilePathFromUri(uri);

        // 사진의 회전값을 가져오기 위한 부분
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(mImgPath);
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (null == exif) return null;
        int orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        int degree = exifOrientationToDegrees(orientation);

        Bitmap resize = AppUtils.getResizeFileImage(mImgPath, 4);
        Bitmap rotate = BitmapUtil.rotateImage(resize, degree);
        return BitmapUtil.bitmapToByteArray(rotate);
    }

    /***
     * 구글 포토가 URI를 줄때있다 이 때 아래 함수를 사용하여 바이트를 추출한다.
     * @param uri 구글포토 URI
     * @return 추출된 비이트 값
     ***/
    protected byte[] getGooglePhotoBytes(Uri uri) {
        // Copies the content stream into imageDir/DoorHomeBackImg.png in app-private storage,
        // overwriting the last copy, because ExifInterface and getResizeFileImage here take a file
        // path. It then applies the same rotate and resize steps as getImageBytesFromFile. A null
        // stream or any exception yields null.
        try {
            InputStream is;
            is = getContentResolver().openInputStream(uri);
            if (is != null) {
                ContextWrapper cw = new ContextWrapper(this);
                File parentFile = cw.getDir("imageDir", Context.MODE_PRIVATE);
                File mepfile = new File(parentFile, "DoorHomeBackImg.png");
                copyStreamToFile(is, mepfile);
                String mImgPath = mepfile.getPath();

                // 사진의 회전값을 가져오기 위한 부분
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(mImgPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (null == exif) return null;
                // exif를 이용하여 rotation 값을 구한다
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                int degree = exifOrientationToDegrees(orientation);
                Bitmap resize = AppUtils.getResizeFileImage(mImgPath, 4);
                Bitmap rotate = BitmapUtil.rotateImage(resize, degree);
                return BitmapUtil.bitmapToByteArray(rotate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1. try-with-resources closes the output
     * stream, and the finally block closes the input stream, so the caller must not read from it
     * afterwards. Errors are printed, not thrown.
     */
    void copyStreamToFile(InputStream inputStream, File outputFile) {

        try (OutputStream out = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queries the MediaStore DATA column for the URI to get a file path. The cursor is closed in
     * finally, including when the query or column lookup throws, and the exception then reaches
     * the caller.
     */
    protected String getFilePathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor imageCursor = null;
        String imagePath = null;

        try {
            imageCursor = getContentResolver().query(uri, projection, null, null, null);
            int columnIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            imageCursor.moveToFirst();
            imagePath = imageCursor.getString(columnIndex);

        } finally {

            if (imageCursor != null) {
                imageCursor.close();
            }
        }
        return imagePath;
    }

    /**
     * Maps the three rotation codes to 90, 180 or 270 degrees. Any other value, including
     * ORIENTATION_NORMAL, undefined and the flip or transpose codes, gives 0, so no rotation is
     * applied.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            int id = v.getId();
            // Only the top-left menu button finishes the screen, which returns to the previous
            // sign-up step.
            if (id == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            int id = v.getId();

            // A click on either radio passes both of them to AppUtils.setRadioStyle, so the two
            // are restyled together.
            if(v.getId() == R.id.signup05_gender_male || v.getId() == R.id.signup05_gender_female){
                AppUtils.setRadioStyle(maleRadio);
                AppUtils.setRadioStyle(femaleRadio);
            }
        }
    };



    private void onNextClicked() {

        // Validation has to pass before fillRegisterData runs, because that method parses the age
        // text without its own checks.
        if (!handleRootDetection()) return;

        fillRegisterData();
        // Starts the server chain; each later step is launched from the previous step's callback.
        registerUser2(registerUserData);
    }

    private void fillRegisterData() {

        String name = nameInput.getText().toString();
        String age = ageInput.getText().toString();
        // Male gives 1. Any other state, including neither radio checked, gives 2.
        int gender = (maleRadio.isChecked() == true) ? 1 : 2;

        registerUserData.setName(name);
        // handleRootDetection has already parsed this text into the range 7 to 110 before this
        // runs.
        registerUserData.setAge(Integer.parseInt(age));
        registerUserData.setGender(gender);
    }

    TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Caps the name at 20 characters by deleting the rest; pasting 23 characters keeps the
            // first 20. The delete calls this watcher again, which then finds length 20 and does
            // nothing.
            if (s.length() > 20) {
                s.delete(20, s.length());
            }
        }
    };

    /**
     * Downloads an image from the URL in args[0] on a background thread and passes the decoded
     * bitmap to showProfileBitmap on the main thread. On an IOException it passes null instead.
     * Subclasses override that empty hook.
     */
    private static abstract class ProfileImageTask extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... args) {
            Bitmap bmp = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(args[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                // The stream is closed by try-with-resources, and the connection is disconnected
                // in finally on both success and failure.
                try (InputStream is = conn.getInputStream()) {
                    bmp = BitmapFactory.decodeStream(is);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return bmp;
        }

        protected void onPostExecute(Bitmap result) {
            showProfileBitmap(result);
        }

        protected void showProfileBitmap(Bitmap bitmap) {

        }
    }

    /**
     * Registers the user. It then signs in with the external service token when registerUserData
     * carries a non-empty one, or otherwise with the account and password just registered. A
     * non-success result or onFail only hides the progress indicator and leaves the user on this
     * screen.
     */
    private void registerUser2(RegisterUserData userData) {

        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).registerUser(userData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {

                RegisterUser.Response response = (RegisterUser.Response)data;
                if (response.getResultType() == ResultType.SUCCESS) {

                    if (registerUserData.getExtServiceAccessToken() != null &&
                       !registerUserData.getExtServiceAccessToken().equals("")) {
                        signInWithToken(authSignInData);
                    } else {
                        String account = registerUserData.getAccount();
                        String password = registerUserData.getPassword();
                        signInWithCredentials(account, password);
                    }
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {

                hideProgress();
            }
        });
    }

    /**
     * Needs a device token. When AppInfo has none, it asks Firebase for the instance ID, stores
     * its token and calls itself again, so the second pass continues with a non-empty token.
     * Because the listener is tied to this activity, Play services removes it if the activity
     * stops first.
     */
    private void signInWithToken(AuthSignInData authSignInData) {

        showProgress();
        AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
        String deviceToken = appInfo.getDeviceToken();
        if (deviceToken.equals("")) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener() {
                @Override
                public void onSuccess(Object instanceIdResult) {

                    handleInstanceId((InstanceIdResult)instanceIdResult);
                }

                public void handleInstanceId(InstanceIdResult instanceIdResult) {
        
                    String token = instanceIdResult.getToken();
                    AppInfo.getInstance(getApplicationContext()).setDeviceToken(token);
                    signInWithToken(authSignInData);
                }
            });
            return;
        }

        // Device and app details are sent with the token request as UpdateAppInfoData.
        String deviceOS = android.os.Build.VERSION.RELEASE;
        String appVer = appInfo.getCurrentVersion();
        String tManuf = Build.MANUFACTURER;
        String tModel = Build.MODEL;

        UpdateAppInfoData updateAppInfo = new UpdateAppInfoData();
        updateAppInfo.setDeviceToken(deviceToken);
        updateAppInfo.setOsVer(deviceOS);
        updateAppInfo.setAppVer(appVer);
        updateAppInfo.settManuf(tManuf);
        updateAppInfo.settModel(tModel);

        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestUserToken(authSignInData, updateAppInfo, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {

                RequestUserToken.Response response = (RequestUserToken.Response)data;
                switch (response.getResultType()) {
                    case SUCCESS: {

                        // Only a SUCCESS result enables fingerprint, auto-login and push, then
                        // goes on to store the photo URL. Any other result stops here.
                        AppInfo.getInstance(getApplicationContext()).setFingerprintUse(true);
                        AppInfo.getInstance(getApplicationContext()).setAutoLogin(true);
                        AppInfo.getInstance(getApplicationContext()).setPushServiceUse(true);

                        // Reads the field rather than the parameter. Both refer to the same object
                        // here, because registerUser2 passes the field in.
                        updateProfileUrl(SignupStep05Activity.this.authSignInData.getPhotoUrl());
                    }
                    break;
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });
    }

    /**
     * Same device-token handling as signInWithToken, but the Firebase listener is not tied to the
     * activity. It signs in with the account and password instead of a token.
     */
    private void signInWithCredentials(final String account, final String password) {

        showProgress();
        AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
        String deviceToken = appInfo.getDeviceToken();
        if (deviceToken.equals("")) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object instanceIdResult) {

                    handleInstanceId((InstanceIdResult)instanceIdResult);
                }

                public void handleInstanceId(InstanceIdResult instanceIdResult) {
        
                    String token = instanceIdResult.getToken();
                    AppInfo.getInstance(getApplicationContext()).setDeviceToken(token);
                    signInWithCredentials(account, password);
                }
            });
            return;
        }

        String deviceOS = Build.VERSION.RELEASE;
        String appVer = appInfo.getCurrentVersion();
        String tManuf = Build.MANUFACTURER;
        String tModel = Build.MODEL;

        UpdateAppInfoData updateAppInfo = new UpdateAppInfoData();
        updateAppInfo.setDeviceToken(deviceToken);
        updateAppInfo.setOsVer(deviceOS);
        updateAppInfo.setAppVer(appVer);
        updateAppInfo.settManuf(tManuf);
        updateAppInfo.settModel(tModel);

        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestAccessToken(null, account, password, updateAppInfo, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {

                // Progress is hidden before fetchMyUserInfo, which shows it again for its own
                // request.
                hideProgress();
                RequestAccessToken.Response response = (RequestAccessToken.Response)data;
                if (response.getResultType() == ResultType.SUCCESS) {

                    AppInfo.getInstance(getApplicationContext()).setFingerprintUse(true);
                    AppInfo.getInstance(getApplicationContext()).setAutoLogin(true);
                    AppInfo.getInstance(getApplicationContext()).setPushServiceUse(true);

                    fetchMyUserInfo();
                }
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });
    }

    /**
     * Sends the external account's photo URL as the profile URL. Only a successful update
     * continues to fetchMyUserInfo.
     */
    private void updateProfileUrl(String profileUrl) {

        showProgress();
        UpdateMyUserInfoData userInfoData = new UpdateMyUserInfoData();
        userInfoData.setProfileUrl(profileUrl);

        ApiServer20.getInstance(this, KAppInfo.getAppType()).updateMyUserInfo(userInfoData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {

                UpdateMyUserInfo.Response response = (UpdateMyUserInfo.Response)data;
                if (response.getResultType() == ResultType.SUCCESS) {
                    fetchMyUserInfo();
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {

                hideProgress();
            }
        });
    }

    /**
     * On success it keeps the returned user in userModel, saves it through UserData and copies its
     * id and name into AppInfo. Then it loads the door permissions.
     */
    private void fetchMyUserInfo() {

        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {

                RequestMyUserInfo.Response response = (RequestMyUserInfo.Response)data;
                if (response.getResultType() == ResultType.SUCCESS) {

                    userModel = response.getData();
                    UserData.setUserModel(getApplicationContext(), userModel);

                    AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
                    appInfo.setUserId(userModel.getUserId());
                    appInfo.setUserName(userModel.getName());
                    fetchDoorPermissions();
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {

                hideProgress();
            }
        });
    }

    /**
     * Unlike the earlier steps, a non-success result still goes on to the photo step. Only onFail
     * stops the chain here.
     */
    private void fetchDoorPermissions() {

        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {

                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response)data;
                if (response.getResultType() == ResultType.SUCCESS) {
                    DoorListData.setList(getApplicationContext(), response.getData());
                }
                uploadProfileImageIfNeeded(userModel);
                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });
    }

    /**
     * The tag is true only after a camera or gallery image was shown. It is false for the default
     * picture and for a photo loaded from a URL. The drawable is cast to BitmapDrawable before the
     * tag is tested.
     */
    private void uploadProfileImageIfNeeded(UserModel userModel) {
        this.userModel = userModel;
        boolean uploadImage = (boolean)profileImage.getTag();
        Drawable drawable = profileImage.getDrawable();
        Bitmap uploadBitmap = ((BitmapDrawable)drawable).getBitmap();
        if (uploadImage) {
            uploadBitmap(userModel.getUserId(), uploadBitmap);
        } else {
            goToSignupEnd();
        }
    }

    private void uploadBitmap(long userId, Bitmap uploadBitmap) {

        byte[] iconBytes;
        // A null bitmap is sent as an empty byte array instead of skipping the upload.
        if (uploadBitmap != null) {
            iconBytes = BitmapUtil.bitmapToByteArray(uploadBitmap);
        } else {
            iconBytes = new byte[] { };
        }

        uploadImageBytes(userId, iconBytes);
    }

    private void uploadImageBytes(long userId, byte[] iconBytes) {

        showProgress();
        // Both outcomes end at goToSignupEnd, so a failed upload does not block sign-up. Only on
        // success are the returned URL and the saved model updated and the view passed to
        // ProfileCacheThread.
        ApiServer20.getInstance(this, KAppInfo.getAppType()).updateUserImage(userId, iconBytes, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {

                ImageUploadResponse response = (ImageUploadResponse)data;
                if (response.getResultType() == ResultType.SUCCESS) {

                    userModel.setProfileUrl(response.getData());
                    UserData.setUserModel(getApplicationContext(), userModel);
                    cacheProfileImage(profileImage);
                }

                hideProgress();
                goToSignupEnd();
            }

            @Override
            public void onFail(String message) {

                hideProgress();
                goToSignupEnd();
            }
        });
    }

    /**
     * Saves userModel once more so the stored copy holds the latest profile URL before the end
     * screen opens.
     */
    private void goToSignupEnd() {

        UserData.setUserModel(getApplicationContext(), userModel);
        nextIntent = new Intent(SignupStep05Activity.this, SignupStepEndActivity.class);
        goToNextScreen(nextIntent);
    }

    private void cacheProfileImage(ImageView imageView) {
        ProfileCacheThread profileCacheThread = new ProfileCacheThread(this, imageView);
        profileCacheThread.start();
    }

    /**
     * Runs the download through an anonymous ProfileImageTask whose hook rounds the bitmap and
     * sets it on profileImage on the main thread.
     */
    private void loadProfileImageFromUrl(String profileUrl) {
        new ProfileImageTask() {
            protected void showProfileBitmap(Bitmap bitmap) {

                Bitmap roundBmp = BitmapUtil.getRoundedBitmapNoFilter(bitmap);
                profileImage.setImageBitmap(roundBmp);
            }
        }.execute(profileUrl);
    }
}
