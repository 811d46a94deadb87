/*
 * Shows the signed-in user's profile from the UserModel intent extra and lets the user change
 * name, age, gender, phone, password and photo, withdraw the account or log out. Name, age and
 * gender dialogs write into their views, and TextWatchers compare the new value with userModel
 * before sending an update through ApiServer20. A successful update changes and stores userModel,
 * and a failed one puts the view back. Photos come from the camera or gallery through
 * onActivityResult and are decoded, turned upright by EXIF and uploaded. A shared pendingAction
 * decides what finish() reports, and one lastClickTime throttles all clicks.
 */
package com.quavolio.evsato.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.ProfileCacheThread;
import com.quavolio.evsato.R;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.dialog.AgeInputDialog;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.GenderChangeDialog;
import com.quavolio.evsato.dialog.UserNameDialog;
import com.quavolio.evsato.dialog.authentication.FingerPrintConfirmDialog;
import com.quavolio.evsato.dialog.authentication.PasswordConfirmDialog;
import com.quavolio.evsato.service.cache.ProfileImageCacheSave;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.BitmapUtil;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.api.MobileService.WithdrawUser;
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
import java.util.Locale;

public class MyPageActivity extends BaseActivity {
    /**
     * These are the codes onActivityResult matches as the literals 0 and 1, so changing either
     * value means changing those cases too. Password change uses 100 and phone change uses 200.
     */
    protected final int cameraRequestCode = 0;
    protected final int galleryRequestCode = 1;
    protected ImageView profileImage;
    protected ImageButton cameraButton;
    protected TextView nameText;
    protected TextView emailText;
    protected Button ageButton;
    protected Button genderButton;
    protected Button phoneButton;
    /**
     * Each update method replaces this object before sending it. applyUpdatedField reads the new
     * values back from this field rather than from the callback's parameter.
     */
    private UpdateMyUserInfoData updateData;
    protected View passwordChangeLine;
    protected RelativeLayout passwordChangeLayout;
    protected Button passwordChangeButton;
    protected Button secessionButton;
    protected Button logoutButton;
    /**
     * Kept as a field so that verifyPassword6's callback can close this dialog after the server
     * accepts the password.
     */
    PasswordConfirmDialog passwordConfirmDialog;
    /**
     * Serves as the baseline that every update method compares against. It changes only after the
     * server confirms a change, and finish() returns it with the DataChange result.
     */
    private UserModel userModel;
    private ImageButton leftMenuButton;

    /**
     * Each value except NONE matches one action string that finish() puts on the result intent for
     * the calling activity.
     */
    private enum PendingAction {
        NONE,
        DATA_CHANGE,
        LOGOUT,
        WITHDRAW_USER
    }
    /**
     * Starts as NONE. Becomes DATA_CHANGE after any successful profile or photo update and is not
     * set back from DATA_CHANGE afterwards. LOGOUT and WITHDRAW_USER are set just before finish().
     */
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * One timestamp for every listener on the screen, so a tap on any control within 1000 ms of
     * the last accepted tap is dropped. For example, taps at 5000 and 5600 ms: the second is
     * dropped because 600 < 1000, while a tap at 6100 ms is accepted.
     */
    private long lastClickTime = 0;
    /**
     * Set by launchCamera to the file the camera is asked to write, and read by processCameraImage
     * when the camera returns no Uri.
     */
    private String cameraImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);

        // initViews reads this model's fields to fill the page, so the launching intent has to
        // carry a UserModel under this key.
        userModel = (UserModel) getIntent().getSerializableExtra("UserModel");

        // The views are bound and filled before the lock check, so the lock dialog appears over a
        // finished page. Cancelling the dialog finishes the activity.
        initViews();

        // The lock check runs only for EVSATO accounts, and only when lock settings are enabled.
        if(ApiServer20.getInstance().getAuthType() != AuthType.EVSATO){
            return;
        }

        if(AppInfo.getInstance(getApplicationContext()).isLockSettingsUse()){
            checkLockSettings();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera, gallery, password or phone screen stops here, so the rest of the
        // method runs only for RESULT_OK.
        if(resultCode != RESULT_OK){
            return;
        }

        // Each request code matches the screen that was started: 0 is the camera, 1 the gallery,
        // 100 the password change and 200 the phone change.
        switch (requestCode) {
            // The camera may return the picture as a content Uri in data or only write to the
            // EXTRA_OUTPUT file. Without a Uri, the KitKat thumbnail or the file at cameraImagePath
            // is read.
            case 0:
                if(data != null && data.getData() == null && data.getExtras() != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
                    // The thumbnail from the "data" extra is uploaded as it is, with no EXIF
                    // rotation.
                    updateProfileImage(userModel.getUserId(), (Bitmap) data.getExtras().get("data"));
                } else if(data==null || data.getData() == null){
                    // The camera wrote the image to cameraImagePath through EXTRA_OUTPUT, so the
                    // picture is decoded from that file.
                    processCameraImage();
                } else {
                    // A returned content Uri is handled the same way as a gallery pick.
                    handlePickedImage(data);
                }
                return;

            case 1:
                // A gallery result without an intent is ignored and nothing is uploaded.
                if(data != null) {
                    handlePickedImage(data);
                }
                return;

            case 100:
                if(resultCode == RESULT_OK){
                    // The new password comes from the "Password" extra. The break then leads to
                    // the phone block below, and if the intent has no phoneLocalNum extra the -1
                    // default ends the method there.
                    updatePassword(data.getStringExtra("Password"));
                }
                break;

            case 200:
                // 전화번호 Value Change
                break;

            default:
                // Unknown request codes return before the phone block, so only cases 100 and 200
                // reach it.
                return;
        }

        if(resultCode == RESULT_OK){
            // -1 is the default used when the extra is missing, and it is checked just below.
            int phoneLocalNum = data.getIntExtra("phoneLocalNum", -1);
            String phoneNum = data.getStringExtra("phoneNum");
            String phoneSignature = data.getStringExtra("phoneSignature");

            // Without a local number there is nothing complete to send, so no phone update is
            // made.
            if(phoneLocalNum == -1){
                return;
            }
            // updatePhoneNumber sends a request only if the number differs from userModel.
            updatePhoneNumber(phoneLocalNum, phoneNum, phoneSignature);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {

        // Turns pendingAction into the result the caller receives. For example, after a successful
        // name change the caller gets RESULT_OK with the action "DataChange" and the updated
        // userModel.
        switch (pendingAction){

            case LOGOUT:
                Intent intent = new Intent();
                intent.setAction("Logout");
                setResult(RESULT_OK, intent);
                break;

            case DATA_CHANGE:
                intent = new Intent();
                intent.setAction("DataChange");
                // This userModel already holds every change the server accepted while the screen
                // was open.
                intent.putExtra("UserModel", userModel);
                setResult(RESULT_OK, intent);
                break;

            case WITHDRAW_USER:
                intent = new Intent();
                intent.setAction("WithdrawUser");
                setResult(RESULT_OK, intent);
                break;

            default:
                // With no pending action the caller gets RESULT_CANCELED and no intent.
                setResult(RESULT_CANCELED);
                break;
        }
        // The result has to be set before super.finish() so that the calling activity receives it.
        super.finish();
    }

    /**
     * Only the top-left button is handled. It leaves through the overridden finish(), which still
     * reports pendingAction.
     */
    View.OnClickListener topMenuClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // This is the shared one-second throttle, which every click handler here repeats.
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            switch (v.getId()){
                case R.id.top_menu_left_button:
                    finish();
                    break;
            }
        }
    };

    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Only the message dialog is closed. passwordConfirmDialog is not touched here, so the
            // user can enter the password again.
            closeMessageDialog();
        }
    };

    // 버튼 클릭 시 기존 탈퇴 프로세스 진행
    View.OnClickListener secessionClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // The first confirmation dialog is closed before the second one opens.
            stopSmartEvsaToService();
            showSecessionMsg2Dialog(withdrawConfirmListener, withdrawCancelListener);
        }
    };

    View.OnClickListener secessionCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Cancelling at the first step only closes the confirm dialog, and no server request
            // is made.
            stopSmartEvsaToService();
        }
    };

    /**
     * The second confirmation step. The server request is sent only after the user confirms here.
     */
    View.OnClickListener withdrawConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            stopSmartEvsaToService();
            // Sends the withdraw request. Its result picks one of three follow-up dialogs.
            withdrawUser2();
        }
    };

    View.OnClickListener withdrawCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Cancelling at the second step only closes the confirm dialog.
            stopSmartEvsaToService();
        }
    };

    /**
     * Runs after the server has confirmed the withdrawal. The dialog is closed, then WITHDRAW_USER
     * is set before finish(), which reads it to build the result.
     */
    View.OnClickListener withdrawDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            bindKService();
            pendingAction = PendingAction.WITHDRAW_USER;
            finish();
        }
    };

    /**
     * Runs after the server has removed the access token. pendingAction has to be LOGOUT before
     * finish() so that the caller receives the "Logout" action.
     */
    View.OnClickListener logoutDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            bindKService();
            pendingAction = PendingAction.LOGOUT;
            finish();
        }
    };

    /**
     * Offers three photo sources: gallery, camera, or going back to the default picture. If
     * checkCameraStoragePermission returns false, no dialog is shown.
     */
    protected void handleRootDetection() {
        if(!checkCameraStoragePermission()){
            return;
        }

        // Every dialog button repeats the shared one-second throttle before acting.
        DialogInterface.OnClickListener dialogGallery = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                openGallery();
            }
        };

        DialogInterface.OnClickListener dialogCapture = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                launchCamera();
            }
        };

        // Resets the photo to the bundled default, sets the view's tag to false, and asks the
        // server to remove the stored image.
        DialogInterface.OnClickListener dialogDefault = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                dialog.dismiss();    //닫기
                Bitmap resizedProfileBitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.comm_def_photo);
                profileImage.setImageBitmap(resizedProfileBitmap);
                profileImage.setTag(false);
                // A null bitmap becomes an empty byte array, and uploadUserImage treats length 0
                // as removing the photo.
                updateProfileImage(userModel.getUserId(), null);
            }
        };

        // On Lollipop and later, camera is the neutral button and default the negative one. Older
        // versions swap those two slots, and gallery stays positive in both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new AlertDialog.Builder(MyPageActivity.this)
                    .setTitle(getString(R.string.photo_upload_title))
                    .setPositiveButton(getString(R.string.photo_button_gallery_title), dialogGallery)
                    .setNeutralButton(getString(R.string.photo_button_camera_title), dialogCapture)
                    .setNegativeButton(getString(R.string.photo_button_default_title), dialogDefault).show();
        } else {
            new AlertDialog.Builder(MyPageActivity.this)
                    .setTitle(getString(R.string.photo_upload_title))
                    .setPositiveButton(getString(R.string.photo_button_gallery_title), dialogGallery)
                    .setNeutralButton(getString(R.string.photo_button_default_title), dialogDefault)
                    .setNegativeButton(getString(R.string.photo_button_camera_title), dialogCapture).show();
        }
    }

    private void launchCamera() {

        // The name carries the current time in milliseconds, for example tmp_1700000000000.jpg, so
        // each capture gets its own file.
        String fileUrl = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File storage = new File(Environment.getExternalStorageDirectory() + "/Pictures");
        File directory = new File(storage, "imageSample");

        File tmpFile = new File(directory, fileUrl);

        // The directory is created before the camera is asked to write into it.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The authority is the package name plus ".provider". FileProvider.getUriForFile throws
        // IllegalArgumentException when no configured provider root covers this file.
        Uri imgUri = FileProvider.getUriForFile(MyPageActivity.this, getPackageName() + ".provider", tmpFile);
        // Stored so that processCameraImage can find the file when the result comes back with no
        // Uri.
        cameraImagePath = tmpFile.getPath();

        // On Nougat and later, read and write access is granted to two camera package names, for
        // both the plain path Uri and the FileProvider Uri.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            this.grantUriPermission("com.android.camera", Uri.parse(cameraImagePath), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            this.grantUriPermission("com.android.camera", imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            this.grantUriPermission("com.hardware.camera2", Uri.parse(cameraImagePath), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            this.grantUriPermission("com.hardware.camera2", imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT is attached only above KITKAT. On older versions the camera returns its
        // result as a thumbnail in data's extras, which onActivityResult uploads.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            camera.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        }
        // The result comes back to onActivityResult under request code 0.
        startActivityForResult(camera, cameraRequestCode);
    }

    /**
     * Starts a picker over external images. The chosen Uri comes back under request code 1.
     */
    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(photoPickerIntent, galleryRequestCode);
    }

    /**
     * Decodes the captured file in two passes, rotates it by its EXIF tag and uploads it. An
     * IOException is only logged, and then nothing is uploaded and no message is shown.
     */
    private void processCameraImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image's width and height, without allocating any
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cameraImagePath, options);
            // The sample size is worked out from the profile view's current width and height, so a
            // smaller view produces a coarser decode.
            options.inSampleSize = BitmapUtil.calculateInSampleSize(
                    options, profileImage.getWidth(), profileImage.getHeight());
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(cameraImagePath, options);
            // EXIF is read from the same file, so a photo stored sideways comes out upright after
            // rotateImage.
            ExifInterface exif = new ExifInterface(cameraImagePath);
            int exifDegree = exifOrientationToDegrees(exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));

            Bitmap rotatedBitmap = BitmapUtil.rotateImage(bitmap, exifDegree);
            updateProfileImage(userModel.getUserId(), rotatedBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the picked image as rotated, resized bytes and uploads them. It stops quietly if there
     * is no Uri or the bytes cannot be read.
     */
    private void handlePickedImage(Intent data) {
        Uri imgUri = data.getData();
        DLog.d(String.format("imgUri = %s", imgUri));
        if (imgUri == null) {
            return;
        }

        byte[] resizingImage;
        // 구글 포토에서 이미지를 가져오는 경우
        if (imgUri.toString().startsWith("content://com.google.android.apps.photos.content")) {
            // Such Uris are read as a stream through the content resolver instead of through a
            // MediaStore file path.
            resizingImage = readGooglePhotosBytes(imgUri);
            // 일반적인 경우
        } else {
            // Other Uris are turned into a file path through the MediaStore DATA column.
            resizingImage = loadImageBytes(imgUri);
        }
        // 이미지를 읽지 못한 경우
        if (resizingImage == null) {
            return;
        }
        // The rotated, encoded bytes are decoded back into a Bitmap, and updateProfileImage then
        // encodes it again for upload.
        Bitmap resizedProfileBitmap = BitmapFactory.decodeByteArray(resizingImage, 0, resizingImage.length);
        updateProfileImage(userModel.getUserId(), resizedProfileBitmap);
    }

    /**
     * Resolves the Uri to a file path, reads its EXIF orientation, loads a resized bitmap, rotates
     * it and encodes it to bytes. Returns null if EXIF cannot be opened for the path.
     */
    protected byte[] loadImageBytes(Uri imgUri) {
        String path = getRealPathFromUri(imgUri);
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A null result makes handlePickedImage return without uploading anything.
        if (exif == null) {
            return null;
        }
        int exifDegree = exifOrientationToDegrees(exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL));

        // Loaded through AppUtils.getResizeFileImage with 4 as its second argument, before
        // rotation.
        Bitmap bitmap = AppUtils.getResizeFileImage(path, 4);
        Bitmap rotatedBitmap = BitmapUtil.rotateImage(bitmap, exifDegree);
        return BitmapUtil.bitmapToByteArray(rotatedBitmap);
    }

    /**
     * Copies the stream to a private file so that ExifInterface can read it by path, then resizes
     * and rotates it like loadImageBytes. Returns null on a null stream, unreadable EXIF or any
     * exception.
     */
    protected byte[] readGooglePhotosBytes(Uri imgUri) {
        try {
            byte[] resizingImage = null;
            InputStream inputStream = getContentResolver().openInputStream(imgUri);
            if (inputStream != null) {
                //이미지의 폴더 확인
                ContextWrapper cw = new ContextWrapper(this);
                // getDir creates this private directory if it is missing. The fixed file name
                // below means each pick overwrites the previous copy.
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

                File file = new File(directory, "DoorHomeBackImg.png");
                // copyStreamToFile also closes inputStream, so the stream cannot be used after
                // this line.
                copyStreamToFile(inputStream, file);
                String path = file.getPath();
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (exif == null) {
                    return null;
                }
                int exifDegree = exifOrientationToDegrees(exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL));

                Bitmap bitmap = AppUtils.getResizeFileImage(path, 4);
                Bitmap rotatedBitmap = BitmapUtil.rotateImage(bitmap, exifDegree);
                resizingImage = BitmapUtil.bitmapToByteArray(rotatedBitmap);

            }
            return resizingImage;
        } catch (Exception e) {
            // Any exception here is logged and the method returns null, so no upload follows.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the whole stream into outputFile and closes both streams. Errors are only logged, so
     * the caller goes on with whatever was written.
     */
    void copyStreamToFile(InputStream inputStream, File outputFile) {
        try(OutputStream outputStream = new FileOutputStream(outputFile)){
            // Copies in 4 KB chunks until read returns -1. For example, 10,000 bytes are written
            // as 4096, 4096 and 1808.
            byte[] buffer = new byte[4 * 1024];
            int read;

            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The input stream is closed here even when the copy fails. The output stream is
                // closed by try-with-resources.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queries the Uri for the MediaStore DATA column and returns the first row's value as a file
     * path. The cursor is closed in finally whether or not the read succeeds.
     */
    protected String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A null bitmap is sent as an empty array, which the server callback treats as removing the
     * photo. Any other bitmap is encoded to bytes and uploaded.
     */
    private void updateProfileImage(long userId, Bitmap bitmap) {
        byte[] imageData;
        if (bitmap == null) {
            imageData = new byte[]{};
        } else {
            imageData = BitmapUtil.bitmapToByteArray(bitmap);
        }
        uploadUserImage(userId, imageData);
    }

    /**
     * Binds the views, wires every control, and fills the page from userModel. The TextWatchers
     * are attached before the final setText calls, so those calls fire them too.
     */
    @SuppressWarnings("ConstantConditions")
    private void initViews(){
        leftMenuButton = findViewById(R.id.top_menu_left_button);
        leftMenuButton.setOnClickListener(topMenuClickListener);
        profileImage = findViewById(R.id.my_page_profile_image);
        cameraButton= findViewById(R.id.my_page_camera_image);
        genderButton = findViewById(R.id.my_page_gender_btn);
        nameText = findViewById(R.id.my_page_name_btn);
        emailText = findViewById(R.id.my_page_email_btn);
        ageButton = findViewById(R.id.my_page_age_btn);
        phoneButton = findViewById(R.id.my_page_tel_btn);
        passwordChangeLine = findViewById(R.id.my_page_password_change_line_view);
        passwordChangeLayout = findViewById(R.id.my_page_password_change_layout);
        passwordChangeButton = findViewById(R.id.my_page_password_change_btn);
        secessionButton = findViewById(R.id.my_page_secession_btn);
        logoutButton = findViewById(R.id.my_page_logout_btn);

        // 그림 확인
        if(userModel != null){
            // Shows the locally cached profile image, if there is one, before anything else loads.
            findDoorPermissionData(userModel.getUserId());
        }

        // Camera and password change are offered only for EVSATO and EVSATO_LEGACY accounts.
        AuthType authType = ApiServer20.getInstance().getAuthType();
        if(authType == AuthType.EVSATO || authType == AuthType.EVSATO_LEGACY){
            cameraButton.setVisibility(View.VISIBLE);
            passwordChangeLine.setVisibility(View.VISIBLE);
            passwordChangeLayout.setVisibility(View.VISIBLE);
        } else {
            cameraButton.setVisibility(View.GONE);
            passwordChangeLine.setVisibility(View.GONE);
            passwordChangeLayout.setVisibility(View.GONE);
        }

        // Opens the photo source dialog. The button is visible only for the account types chosen
        // above.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                handleRootDetection();
            }
        });

        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showNameInputDialog();
            }
        });
        // afterTextChanged fires on any change to nameText, whether from the name dialog, the
        // initial fill or restoreField. updateName sends nothing when the text equals userModel's
        // name.
        nameText.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateName(editable.toString());
            }
        });

        // The same pattern for age: any text change, including the one AgeInputDialog makes, goes
        // through updateAge.
        ageButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateAge(editable.toString());
            }
        });
        ageButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showAgeInputDialog();
            }
        });

        // For gender the watcher only triggers the check. updateGender compares the button's tag,
        // not its text.
        genderButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateGender();
            }
        });
        genderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showGenderDialog();
            }
        });
        // Opens the phone change screen, whose result comes back under request code 200.
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                startPhoneNumChange();
            }
        });

        // Opens the password change screen, whose result comes back under request code 100.
        passwordChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                startPasswordChange();
            }
        });

        // Starts the two-step withdraw confirmation.
        secessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                requestSecession();
            }
        });

        // Starts logout by removing the access token on the server.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                logout();
            }
        });

        // These setText calls fire the watchers attached above. Each update method finds the value
        // equal to userModel and returns without sending a request.
        nameText.setText(userModel.getName());
        emailText.setText(userModel.getAccount());
        // The tag is set before the text because the text change fires updateGender, which reads
        // the tag. With the tag set first it matches userModel and no request is sent.
        genderButton.setTag(userModel.getGender());
        genderButton.setText(getGenderText(userModel.getGender()));
        ageButton.setText(String.valueOf(userModel.getAge()));
        // For example, local number 44 and number 123 are shown as "+ 44 123".
        String phoneTextFormat = "+ %s %s";
        phoneButton.setText(String.format(phoneTextFormat, userModel.getPhoneLocalNum(), userModel.getPhoneNum()));
    }

    /**
     * Only 1 maps to the male label. Any other value, such as 0 or 2, maps to the female label.
     */
    protected String getGenderText(int genderValue) {
        if(genderValue == 1) {
            return getString(R.string.radio_title_gender_male);
        }else{
            return getString(R.string.radio_title_gender_female);
        }
    }

    /**
     * The success dialogs are informational. applyUpdatedField passes a null listener to them.
     */
    protected void showNameChangeSuccess(View.OnClickListener doneButtonClickListener){
        showMessageDialogAlt(getString(R.string.my_page_name_change_success), DialogType.INFORMATION, doneButtonClickListener);
    }

    protected void showAgeChangeSuccess(View.OnClickListener doneButtonClickListener){
        showMessageDialogAlt(getString(R.string.my_page_age_change_success), DialogType.INFORMATION, doneButtonClickListener);
    }

    protected void showGenderChangeSuccess(View.OnClickListener doneButtonClickListener){
        showMessageDialogAlt(getString(R.string.my_page_gender_change_success), DialogType.INFORMATION, doneButtonClickListener);
    }

    protected void showPasswordChangeSuccess(View.OnClickListener doneButtonClickListener){
        showMessageDialogAlt(getString(R.string.my_page_password_change_confirm_success), DialogType.INFORMATION, doneButtonClickListener);
    }

    /**
     * The first withdraw confirmation. Its done listener opens the second one through
     * showSecessionMsg2Dialog.
     */
    protected void showSecessionMsg1Dialog(View.OnClickListener doneButtonClickListener, View.OnClickListener cancelButtonClickListener){
        showConfirmDialog(getString(R.string.my_page_secession_msg1), DialogType.INFORMATION, doneButtonClickListener, cancelButtonClickListener);
    }

    protected void showSecessionMsg2Dialog(View.OnClickListener doneButtonClickListener, View.OnClickListener cancelButtonClickListener){
        showConfirmDialog(getString(R.string.my_page_secession_msg2), DialogType.INFORMATION, doneButtonClickListener, cancelButtonClickListener);
    }

    /**
     * All it does is close the current confirm dialog. Every withdraw-flow listener calls it
     * first.
     */
    protected void stopSmartEvsaToService(){
        closeConfirmDialog();
    }

    /**
     * Shown when the withdraw result is ERROR_LAST_ADMIN.
     */
    protected void showSecessionMsg3Dialog(View.OnClickListener doneButtonClickListener){
        showMessageDialogAlt(getString(R.string.my_page_secession_msg3), DialogType.INFORMATION, doneButtonClickListener);
    }

    /**
     * Shown for any withdraw result other than SUCCESS or ERROR_LAST_ADMIN.
     */
    protected void showSecessionMsg5Dialog(View.OnClickListener doneButtonClickListener){
        showMessageDialogAlt(getString(R.string.my_page_secession_msg5), DialogType.INFORMATION, doneButtonClickListener);
    }

    /**
     * Shown when the withdrawal succeeds. Its done listener finishes the activity with
     * WITHDRAW_USER.
     */
    protected void showSecessionMsg4Dialog(View.OnClickListener doneButtonClickListener){
        showMessageDialogAlt(getString(R.string.my_page_secession_msg4), DialogType.INFORMATION, doneButtonClickListener);
    }

    protected void showLogoutSuccess(View.OnClickListener doneButtonClickListener){
        showMessageDialogAlt(getString(R.string.my_page_logout_success), DialogType.INFORMATION, doneButtonClickListener);
    }

    /**
     * All it does is close the alternate message dialog before the done listeners finish the
     * activity.
     */
    protected void bindKService(){
        closeMessageDialogAlt();
    }

    protected void showPasswordConfirmFail(){
        // A warning whose button closes only this message, so the password dialog underneath stays
        // open for another try.
        showMessageDialog(getString(R.string.my_page_password_change_confirm_fail_msg1), DialogType.WARRING, retryClickListener);
    }

    // 캐시된 프로필 이미지 표시
    private void findDoorPermissionData(long userId) {
        Bitmap profileImageCache = ProfileImageCacheSave.getProfileImageCache(this, userId);
        // With no cached image the view keeps the picture set by the layout.
        if (profileImageCache == null) {
            return;
        }
        // The cached bitmap is rounded before it is shown, the same way uploaded images are.
        Bitmap roundedBitmap = BitmapUtil.getRoundedBitmapNoFilter(profileImageCache);
        profileImage.setImageBitmap(roundedBitmap);
    }

    // ###########################################################################################
    // 닉네임 입력
    // ###########################################################################################
    private void showNameInputDialog(){
        // The dialog receives nameText. The new name reaches the server through nameText's
        // TextWatcher, not through this call.
        new UserNameDialog(this, nameText).show();
    }

    /**
     * Sends a name update only when the text differs from userModel's name. If the request fails,
     * restoreField puts the old name back.
     */
    private void updateName(String name){
        // 비교
        if(userModel.getName().equals(name)){
            return;
        }

        // 데이터 업데이트
        updateData = new UpdateMyUserInfoData();
        // Every update request carries the app's current language code together with the changed
        // field.
        updateData.setLanguageCode(AppUtils.getLanguageCode(this));
        updateData.setName(nameText.getText().toString());
        sendUserInfoUpdate(updateData, nameText);
    }
    // ###########################################################################################

    // ###########################################################################################
    // 나이 입력
    // ###########################################################################################
    private void showAgeInputDialog() {
        // The dialog receives ageButton. Its text change reaches updateAge through the watcher.
        new AgeInputDialog(this, ageButton).show();
    }

    private void updateAge(String value){
        // 비교
        int age = Integer.valueOf(value);
        if(userModel.getAge() == age){
            return;
        }

        // 데이터 업데이트
        updateData = new UpdateMyUserInfoData();
        updateData.setLanguageCode(AppUtils.getLanguageCode(this));
        updateData.setAge(Integer.valueOf(ageButton.getText().toString()));
        sendUserInfoUpdate(updateData, ageButton);
    }
    // ###########################################################################################

    // ###########################################################################################
    // 성별
    // ###########################################################################################
    private void showGenderDialog() {
        // The dialog receives genderButton. It is expected to set an Integer tag, which
        // updateGender reads.
        new GenderChangeDialog(this, genderButton).show();
    }

    private void updateGender(){
        // 비교
        if(userModel.getGender() == (int)genderButton.getTag()) {
            return;
        }

        // 데이터 업데이트
        updateData = new UpdateMyUserInfoData();
        updateData.setLanguageCode(AppUtils.getLanguageCode(this));
        updateData.setGender((int)genderButton.getTag());
        sendUserInfoUpdate(updateData, genderButton);
    }
    // ###########################################################################################

    // ###########################################################################################
    // 전화번호 ( 국번, 번호)
    // ###########################################################################################
    private void startPhoneNumChange(){
        // The phone change screen returns phoneLocalNum, phoneNum and phoneSignature, which
        // onActivityResult reads under code 200.
        startActivityForResult(new Intent(MyPageActivity.this, MyPagePhoneNumChange.class), 200);
    }

    private void updatePhoneNumber(int phoneLocalNum, String phoneNum, String phoneSignature){
        // 비교
        if(userModel.getPhoneLocalNum() == phoneLocalNum && userModel.getPhoneNum().equals(phoneNum)){
            return;
        }

        // 데이터 업데이트
        updateData = new UpdateMyUserInfoData();
        updateData.setLanguageCode(AppUtils.getLanguageCode(this));
        updateData.setPhoneLocNum(phoneLocalNum);
        updateData.setPhoneNum(phoneNum);
        // The signature from the phone change screen is forwarded with the number without being
        // checked here.
        updateData.setPhoneSignature(phoneSignature);
        sendUserInfoUpdate(updateData, phoneButton);
    }
    // ###########################################################################################

    // ###########################################################################################
    // 패스워드 변경
    // ###########################################################################################
    private void startPasswordChange(){
        Intent activity = new Intent(MyPageActivity.this, MyPagePasswordChange.class);
        // The change screen receives the current userModel, and its result comes back under
        // request code 100.
        activity.putExtra("UserModel", userModel);
        startActivityForResult(activity, 100);
    }

    /**
     * No comparison is made here. Every password returned by the change screen is sent to the
     * server.
     */
    private void updatePassword(String password){
        // 데이터 업데이트
        updateData = new UpdateMyUserInfoData();
        updateData.setLanguageCode(AppUtils.getLanguageCode(this));
        updateData.setPassword(password);
        sendUserInfoUpdate(updateData, passwordChangeButton);
    }
    // ###########################################################################################

    private void sendUserInfoUpdate(UpdateMyUserInfoData updateData, View view){
        // The progress indicator stays up until one of the two callbacks hides it.
        showProgress();
        ApiServer20.getInstance(MyPageActivity.this, KAppInfo.getAppType()).updateMyUserInfo(
                updateData,
                new ApiServer20.ICallbackApiServer20(){

                    @Override
                    public void onSuccess(Object o) {
                        UpdateMyUserInfo.Response response = (UpdateMyUserInfo.Response) o;
                        if(response.getResultType() == ResultType.SUCCESS){
                            // The view identifies which field was sent, and applyUpdatedField
                            // copies that field into userModel and stores it.
                            applyUpdatedField(view);

                            pendingAction = PendingAction.DATA_CHANGE;
                        }else if(pendingAction != PendingAction.DATA_CHANGE){
                            pendingAction = PendingAction.NONE;
                        }
                        hideProgress();
                    }

                    @Override
                    public void onFail(String message) {
                        hideProgress();
                        // Only name, age and gender are put back. The phone text changes only on
                        // success, and the password button shows no value.
                        restoreField(view);
                        showMessageDialog(message, DialogType.WARRING, null);
                    }
                });
    }

    /**
     * Rewrites the view from userModel. Its watcher then fires, finds the value equal to userModel
     * and sends nothing, which ends the update loop.
     */
    private void restoreField(View view){
        if(view == nameText){
            nameText.setText(userModel.getName());
        }
        if(view == ageButton){
            ageButton.setText(String.valueOf(userModel.getAge()));
        }
        if(view == genderButton){
            // The tag is set before the text for the same reason as in initViews: the text change
            // fires updateGender, which reads the tag.
            genderButton.setTag(userModel.getGender());
            genderButton.setText(getGenderText(userModel.getGender()));
        }
    }

    /**
     * Copies the accepted value from the updateData field into userModel and shows a success
     * dialog, except for phone, where the button text is updated instead. userModel is then
     * stored.
     */
    private void applyUpdatedField(View view){
        // client Data Set
        if(view == nameText){
            userModel.setName(updateData.getName());
            showNameChangeSuccess(null);
        }
        if(view == ageButton){
            userModel.setAge(updateData.getAge());
            showAgeChangeSuccess(null);
        }
        if(view == genderButton){
            userModel.setGender(updateData.getGender());
            showGenderChangeSuccess(null);
        }
        if(view == passwordChangeButton){
            showPasswordChangeSuccess(null);
        }
        if(view == phoneButton){
            userModel.setPhoneLocalNum(updateData.getPhoneLocNum());
            userModel.setPhoneNum(updateData.getPhoneNum());
            phoneButton.setText("+ " + updateData.getPhoneLocNum() + " " + updateData.getPhoneNum());
        }

        // The updated userModel is stored after every accepted update, including a password
        // change, where userModel itself is unchanged.
        UserData.setUserModel(getApplicationContext(), userModel);
    }

    private void onWithdrawSuccess(){
        // The done listener of this dialog is the only path that finishes the activity with
        // WITHDRAW_USER.
        showSecessionMsg4Dialog(withdrawDoneListener);
    }

    private void onWithdrawUnknownResult(){
        showSecessionMsg5Dialog(null);
    }

    // ###########################################################################################
    // 회원 탈퇴 1
    // ###########################################################################################
    private void requestSecession(){
        // Step one of two. Nothing is sent to the server until the second dialog is confirmed.
        showSecessionMsg1Dialog(secessionClickListener, secessionCancelListener);
    }
    // ###########################################################################################

    // ###########################################################################################
    // 회원 탈퇴 2
    // ###########################################################################################
    private void withdrawUser2(){
        // Sends the withdraw request. The result type picks the success, last-admin or generic
        // dialog.
        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).withdrawUser(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                hideProgress();

                WithdrawUser.Response response = (WithdrawUser.Response) o;
                switch (response.getResultType()) {
                    case SUCCESS:
                        onWithdrawSuccess();
                        break;
                    case ERROR_LAST_ADMIN:
                        showSecessionMsg3Dialog(null);
                        break;
                    default:
                        onWithdrawUnknownResult();
                        break;
                }

                // The result type is logged for every response, whichever dialog was chosen.
                DLog.d(String.format(Locale.getDefault(),
                        "withdrawUser ResultType = %s ", response.getResultType()));
            }

            @Override
            public void onFail(String message) {
                // On a transport failure only the progress indicator is hidden. No dialog is shown
                // and the activity stays open.
                hideProgress();
            }
        });
    }
    // ###########################################################################################

    // ###########################################################################################
    // 회원 로그아웃
    // ###########################################################################################
    private void onLogoutDone(){
        // The logout dialog's done listener finishes the activity with LOGOUT.
        showLogoutSuccess(logoutDoneListener);
    }

    /**
     * Removes the access token on the server. Only a successful call leads to the logout dialog,
     * and a failure just hides the progress indicator.
     */
    private void logout(){
        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).removeAccessToken(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                hideProgress();

                onLogoutDone();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });
    }
    // ###########################################################################################

    protected void uploadUserImage(long userId, byte[] imageData) {
        // The progress indicator is hidden in both callbacks.
        showProgress();

        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .updateUserImage(
                        userId, imageData,
                        new ApiServer20.ICallbackApiServer20() {
                            @Override
                            public void onSuccess(Object o) {
                                ImageUploadResponse response = (ImageUploadResponse) o;
                                if(response.getResultType() == ResultType.SUCCESS){
                                    // An empty array means the photo was removed. The default
                                    // picture is set as the view's background and the cached
                                    // profile file is deleted.
                                    if(imageData.length == 0){
                                        profileImage.setBackgroundResource(R.drawable.comm_def_photo);
                                        openMainWithDoor(userModel.getUserId());
                                    }else{
                                        // A non-empty upload is shown at once from the same bytes,
                                        // rounded, without downloading it again.
                                        Bitmap resizedProfileBitmap = BitmapUtil.byteArrayToBitmap(imageData);
                                        Bitmap resized = BitmapUtil.getRoundedBitmapNoFilter(resizedProfileBitmap);
                                        profileImage.setImageBitmap(resized);
                                    }

                                    pendingAction = PendingAction.DATA_CHANGE;

                                    // The URL returned by the server is set both on the stored
                                    // user model and on this screen's userModel, which finish()
                                    // returns.
                                    UserData.getUserModel(getApplicationContext()).setProfileUrl(response.getData());
                                    userModel.setProfileUrl(response.getData());
                                    refreshProfileCache();
                                }
                                // A result other than SUCCESS hides the progress indicator and
                                // changes nothing, with no message.
                                hideProgress();
                            }

                            @Override
                            public void onFail(String message) {
                                hideProgress();

                                showMessageDialog(message, DialogType.WARRING, null);
                            }
                        });
    }

    /**
     * Starts ProfileCacheThread with a null second argument after a successful upload or removal.
     */
    private void refreshProfileCache(){
        ProfileCacheThread profileCacheThread = new ProfileCacheThread(this, null);
        profileCacheThread.start();
    }

    /**
     * Deletes the locally cached profile file for this user. The stored URL and path are cleared
     * to empty only when the deletion reports success.
     */
    private void openMainWithDoor(long userId) {
        AppInfo appInfo = AppInfo.getInstance(getApplicationContext());

        if (AppUtils.deleteFileImage(this, appInfo.getUserProfileFilePath(userId))) {
            appInfo.setUserProfileUrl(userId, "");
            appInfo.setUserProfileUrlPath(userId, "");
        }
    }

    // ###########################################################################################
    // 지문 인식
    // ###########################################################################################
    private boolean isFingerprintAvailable(){
        // The FingerprintManager API exists only from Marshmallow on.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return false;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // "fingerprint" is the value of Context.FINGERPRINT_SERVICE. Only hardware presence is
        // checked here, not whether fingerprints are enrolled.
        @SuppressLint("WrongConstant") FingerprintManager fingerprintManager = (FingerprintManager) getSystemService("fingerprint");
        return fingerprintManager.isHardwareDetected();
    }

    private void checkLockSettings(){
        // Fingerprint is used only if the user turned it on and the device passes
        // isFingerprintAvailable. Otherwise the password dialog is shown.
        boolean isUseFingerprint = AppInfo.getInstance(getApplicationContext()).getFingerprintUse();

        // 지문 인식을 사용 하고 지문 인식 기능 사용가능 인가
        if(isUseFingerprint && isFingerprintAvailable()){
            showFingerprintConfirm();
        }else{
            showPasswordConfirm();
        }
    }

    /**
     * Shows the fingerprint dialog. Cancelling leaves the screen, and choosing the password
     * switches to the password dialog.
     */
    private void showFingerprintConfirm(){
        FingerPrintConfirmDialog fingerPrintDialog = new FingerPrintConfirmDialog(MyPageActivity.this);

        FingerPrintConfirmDialog.IFingerCheckCallback fingerCheckCallback = new FingerPrintConfirmDialog.IFingerCheckCallback() {
            @Override
            public void onAuthentication(boolean b) {
                if(b) {
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            fingerPrintDialog.dismiss();
                        }
                    }, 1300L);
                }
            }

            @Override
            public void onCancel() {
                fingerPrintDialog.dismiss();
                // finish() sets the result again from pendingAction, which is still NONE during
                // the lock check, so the caller still sees RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onUsePassword() {
                fingerPrintDialog.dismiss();
                // The fingerprint dialog is dismissed before the password dialog opens, so only
                // one lock dialog is shown at a time.
                showPasswordConfirm();
            }
        };
        fingerPrintDialog.setIFingerCheckCallback(fingerCheckCallback);
        fingerPrintDialog.show();
    }

    private void showPasswordConfirm(){
        PasswordConfirmDialog.IPasswordCallback passwordCallback = new PasswordConfirmDialog.IPasswordCallback() {
            @Override
            public void onInputValue(String s) {
                // Each entered password is checked on the server. The dialog stays open until
                // verifyPassword6 closes it.
                verifyPassword6(s);
            }

            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }
        };
        // Stored in the field so that verifyPassword6 can close this exact dialog on success.
        passwordConfirmDialog = new PasswordConfirmDialog(MyPageActivity.this, passwordCallback);
        passwordConfirmDialog.show();
    }

    /**
     * Checks the password on the server. The lock dialog is closed only on SUCCESS, and any other
     * result or a failed call shows a retry warning over it.
     */
    private void verifyPassword6(String password) {
        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).verifyPassword(password, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                VerifyPassword.Response response = (VerifyPassword.Response) o;
                if(response.getResultType() == ResultType.SUCCESS){
                    // This is the only place the password dialog is closed after a correct entry,
                    // which unlocks the page.
                    passwordConfirmDialog.close();
                }else{
                    showPasswordConfirmFail();
                }
                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();

                // A network failure is reported with the same warning as a wrong password.
                showPasswordConfirmFail();
            }
        });
    }
    // ###########################################################################################

    public int exifOrientationToDegrees(int exifOrientation) {
        int orientation;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            orientation = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            orientation = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            orientation = 270;
        } else {
            orientation = 0;
        }
        return orientation;
    }
}
