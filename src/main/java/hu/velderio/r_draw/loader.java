/*
 * Shows a preview of an image from one of three sources, the gallery picker, the camera or the
 * system cropper, and then starts the loadedimage activity. onCreate sizes the buttons and the
 * preview area from the display density. It then starts the picker or the camera, depending on
 * r_draw_main.loadMode and r_draw_main.cameraMode. Each activity result lands in onActivityResult,
 * which calls the matching load method. Each load method decodes a subsampled bitmap, applies any
 * EXIF rotation where it reads one, and scales the result into two static bitmaps: a preview and a
 * smaller editing copy.
 */
package hu.velderio.r_draw;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener; onClick tells the buttons apart by view id, and only the
 * buttons given this listener in onCreate ever reach it.
 */
public class loader extends Activity implements View.OnClickListener {

    private Button loadImageButton, cropButton, cameraButton, loadButton;
    private ImageView imageView;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * which launched activity is returning.
     */
    final int pickRequest = 1, cropRequest = 2, cameraRequest = 3;
    /**
     * pickedUri is the content URI returned by the gallery and cameraUri the file URI handed to
     * the camera; cropImage passes one of the two to the cropper, chosen by the mode flags.
     */
    private Uri pickedUri, cameraUri;
    /**
     * Preview size in pixels, computed by the load methods and copied into previewWidth and
     * previewHeight.
     */
    private int fitWidth, fitHeight;
    /**
     * aspectRatio is height divided by width, so a value above 1 means portrait; it is first set
     * from the file bounds and then recomputed from the decoded, possibly rotated bitmap.
     */
    private float aspectRatio, density;
    private ExifInterface exifInfo;
    /**
     * Each is set by its load method once that source is decoded, so onClick does not decode the
     * same source again; onClick clears all three before starting the next activity.
     */
    private boolean pickedLoaded, croppedLoaded, cameraLoaded;
    /**
     * Static, so these belong to the class rather than to one instance and are reachable through
     * the class name; loadedBitmap is the smaller editing copy and previewBitmap the one shown in
     * imgView.
     */
    static Bitmap loadedBitmap, previewBitmap;
    static String imagePath;
    /**
     * rotation is in degrees, set to 0, 90, 180 or 270 in this class; rotateBitmap reads it
     * instead of taking a parameter, so it must be set before each call.
     */
    static int previewWidth, previewHeight,targetWidth, loadedWidth, loadedHeight, screenWidth, screenHeight, rotation ;
    /**
     * Fractions of screenHeight: marginRatio caps the height of the editing copy and sizeRatio
     * caps the height of the preview; onCreate sets both.
     */
    static double marginRatio, sizeRatio;
    /**
     * Side length in pixels applied to the layout width and height of every menu button.
     */
    double buttonSize;
    BitmapFactory.Options decodeOptions;

    // Rotate the image
    public static Bitmap rotateBitmap(Bitmap source) { // Rotates by the current rotation and stores the result as the loaded bitmap.
        // The matrix rotates by the static rotation, so with rotation 90 a 400 by 300 source
        // becomes 300 by 400, because createBitmap with a matrix returns the rotated bounds. The
        // result is both stored in loadedBitmap and returned, so callers that assign it back to
        // loadedBitmap get the same object.
        Matrix mat = new Matrix();
        mat.postRotate(rotation);
        loadedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), mat, true);
        return loadedBitmap;
    }

    /**
     * Asks a camera app to write its photo to WRStudio1.tmp in the WRStudio/.tmp folder on
     * external storage. loadCameraImage later reads that same path, so the two paths must stay in
     * step.
     */
    private void launchCamera() {
        //Start camera.
        File file = new File(Environment.getExternalStorageDirectory() + "/WRStudio/.tmp");
        // mkdirs creates both WRStudio and .tmp if they are missing, so the output file has a
        // folder to be written into.
        if (!file.exists()) {
            file.mkdirs();
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/WRStudio/.tmp", "WRStudio1.tmp"));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        cameraIntent.putExtra("return-data", true);
        // The outcome arrives in onActivityResult under cameraRequest.
        startActivityForResult(cameraIntent, cameraRequest);
    }

    /**
     * Reads the cropper output from WRStudio2.tmp, the path cropImage passed as EXTRA_OUTPUT.
     * Unlike the other two loaders, it reads no EXIF and sets rotation to 0. It leaves loadMode
     * and cameraMode as they were and only sets fromCrop.
     */
    private void loadCroppedImage() { //Load the chosen image.

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated, so the full size is known before choosing how much to subsample.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/WRStudio/.tmp/WRStudio2.tmp", options);
        int height = options.outHeight;
        int width = options.outWidth;
        aspectRatio = (float) height / width;
        /* Resize the picture a bit, helps performance. Aspect ratio always kept,
           but the target width is never larger than the screen. */
        if (height >= width) {
            // Portrait or square: this is the width the image would have at full screen height,
            // capped at screenWidth. For a file 3000 wide by 4000 high on a 1080 by 1920 screen,
            // aspectRatio is 1.333 and 1920 / 1.333 gives 1440, which is capped to 1080.
            targetWidth = (int) (screenHeight / aspectRatio);
            if(targetWidth > screenWidth) {
                targetWidth = screenWidth;
            }
        }
        // Landscape only, as the test is strict: the target is screenWidth itself, so the inner
        // cap never changes it.
        if (height < width) {
            targetWidth = screenWidth;
            if(targetWidth > screenWidth) {
                targetWidth = screenWidth;
            }
        }
        // inSampleSize is the full width divided by targetWidth, truncated, and the decoder treats
        // 1 or less as no subsampling. For the 3000 wide file above, 3000 / 1080 truncates to 2; a
        // 4000 by 3000 landscape file gives 4000 / 1080, truncated to 3.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = false;
        // Sample down the image by this value
        decodeOptions.inSampleSize = (int)((float)width / targetWidth);
        // Decode the image
        loadedBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/WRStudio/.tmp/WRStudio2.tmp", decodeOptions);
        // Recomputed from the decoded bitmap, whose dimensions are the ones all the scaling below
        // works from.
        aspectRatio = (float) loadedBitmap.getHeight() / loadedBitmap.getWidth();
        // Resize the photo again if needed, this will be shown as the preview during editing.
        if (loadedBitmap.getHeight() >= loadedBitmap.getWidth()) {
            // Portrait: both sizes start from a share of screenHeight and keep the aspect ratio. A
            // 1000 by 1500 bitmap (aspectRatio 1.5) with screenHeight 1920, marginRatio 0.4575 and
            // sizeRatio 0.83 gives an editing copy of 585 by 878 and a preview of 1062 by 1593.
            loadedWidth = (int) ((screenHeight * marginRatio) / aspectRatio);
            loadedHeight = (int) (screenHeight * marginRatio);
            fitWidth = (int) ((screenHeight * sizeRatio) / aspectRatio);
            fitHeight = (int) (screenHeight * sizeRatio);
            previewWidth = fitWidth;
            previewHeight = fitHeight;
            // When the width at that height would overflow the screen, the width is capped and the
            // height follows from the ratio.
            if (loadedWidth > screenWidth) {
                loadedWidth = screenWidth;
                loadedHeight = (int) (loadedWidth * aspectRatio);
            }
            if (fitWidth > screenWidth) {
                fitWidth = screenWidth;
                fitHeight = (int) (fitWidth * aspectRatio);
                previewWidth = fitWidth;
                previewHeight = fitHeight;
            }
            // These two checks restore the height-based size whenever a height has ended up above
            // its share of screenHeight.
            if (loadedHeight > screenHeight * marginRatio) {
                loadedWidth = (int) ((screenHeight * marginRatio) / aspectRatio);
                loadedHeight = (int) (screenHeight * marginRatio);
            }
            if (fitHeight > screenHeight * sizeRatio) {
                fitWidth = (int) ((screenHeight * sizeRatio) / aspectRatio);
                fitHeight = (int) (screenHeight * sizeRatio);
                previewWidth = fitWidth;
                previewHeight = fitHeight;
            }
        }
        // Landscape, and also square, since the portrait block above ran too for a square bitmap;
        // this block runs second, so it decides the sizes for a square. Both sizes start at full
        // screen width and shrink to the height share if too tall. A 1500 by 1000 bitmap on a 1080
        // by 1920 screen gives 1080 by 720 for both, as 720 is under either share.
        if (loadedBitmap.getHeight() <= loadedBitmap.getWidth()) {
            loadedWidth = screenWidth;
            loadedHeight = (int) (screenWidth * aspectRatio);
            fitWidth = screenWidth;
            fitHeight = (int) (screenWidth * aspectRatio);
            previewWidth = fitWidth;
            previewHeight = fitHeight;
            if (loadedHeight > screenHeight * marginRatio) {
                loadedWidth = (int) ((screenHeight * marginRatio) / aspectRatio);
                loadedHeight = (int) (screenHeight * marginRatio);
            }
            if (fitHeight > screenHeight * sizeRatio) {
                fitWidth = (int) ((screenHeight * sizeRatio) / aspectRatio);
                fitHeight = (int) (screenHeight * sizeRatio);
                previewWidth = fitWidth;
                previewHeight = fitHeight;
            }
        }
        // The preview is scaled from the decoded bitmap before loadedBitmap is replaced, so both
        // come from the same pixels; swapping the two lines would scale the preview from the
        // already reduced copy.
        previewBitmap = Bitmap.createScaledBitmap(loadedBitmap, fitWidth, fitHeight, true); // Create the resized preview version.
        loadedBitmap = Bitmap.createScaledBitmap(loadedBitmap, loadedWidth, loadedHeight, true); // Recreate the original picture at a smaller size for editing
        // onClick checks fromCrop to choose loadCroppedImage over the other two loaders.
        r_draw_main.fromCrop = true;
        // The cropper output is used as it is, so no rotation from the earlier image carries over.
        rotation = 0;
        croppedLoaded = true; //Let system know that there's an image loaded and it shouldn't be loaded again.
    }

    /**
     * Same decode, rotate and scale steps as loadCameraImage, but from imagePath, which
     * onActivityResult fills from the gallery cursor. When imagePath is null, nothing runs and no
     * flag changes.
     */
    private void loadPickedImage() { //Load the chosen image.

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (imagePath != null) { // Only load when an image path has been picked.
            BitmapFactory.decodeFile(imagePath, options);
            int height = options.outHeight;
            int width = options.outWidth;
            aspectRatio = (float) height / width;
            /* Resize the picture a bit, helps performance. Aspect ratio always kept,
               but the target width is never larger than the screen. */
            if (height >= width) {
                targetWidth = (int) (screenHeight / aspectRatio);
                if(targetWidth > screenWidth) {
                    targetWidth = screenWidth;
                }
            }
            if (height < width) {
                targetWidth = screenWidth;
                if(targetWidth > screenWidth) {
                    targetWidth = screenWidth;
                }
            }
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = false;
            // Sample down the image by this value
            decodeOptions.inSampleSize = (int)((float)width / targetWidth);
            // Decode the image
            loadedBitmap = BitmapFactory.decodeFile(imagePath, decodeOptions);
            // If reading EXIF fails, exifInfo is null and the orientation counts as undefined.
            try {
                // The orientation tag is read from the file itself, since the decoded bitmap
                // carries no EXIF data.
                exifInfo = new ExifInterface(imagePath);
            } catch (IOException e) {
                exifInfo = null;
                e.printStackTrace();
            }
            /* The loaded image will be rotated if it's already rotated in the file. That can be detected using OrientationId.
               */
            int orientationId = exifInfo == null ? ExifInterface.ORIENTATION_UNDEFINED : exifInfo.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Only the three plain rotations are handled. Any other value, including undefined,
            // normal and the mirrored ones, leaves rotation unchanged and the bitmap unrotated.
            switch (orientationId) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    loadedBitmap = rotateBitmap(loadedBitmap);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    loadedBitmap = rotateBitmap(loadedBitmap);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    loadedBitmap = rotateBitmap(loadedBitmap);
                    break;
            }
            // Recomputed after rotation, so a 4000 by 3000 file tagged ROTATE_90 is treated as
            // portrait below.
            aspectRatio = (float) loadedBitmap.getHeight() / loadedBitmap.getWidth();
            // Resize the photo again if needed, this will be shown as the preview during editing.
            if (loadedBitmap.getHeight() >= loadedBitmap.getWidth()) {
                loadedWidth = (int) ((screenHeight * marginRatio) / aspectRatio);
                loadedHeight = (int) (screenHeight * marginRatio);
                fitWidth = (int) ((screenHeight * sizeRatio) / aspectRatio);
                fitHeight = (int) (screenHeight * sizeRatio);
                previewWidth = fitWidth;
                previewHeight = fitHeight;
                if (loadedWidth > screenWidth) {
                    loadedWidth = screenWidth;
                    loadedHeight = (int) (loadedWidth * aspectRatio);
                }
                if (fitWidth > screenWidth) {
                    fitWidth = screenWidth;
                    fitHeight = (int) (fitWidth * aspectRatio);
                    previewWidth = fitWidth;
                    previewHeight = fitHeight;
                }
                if (loadedHeight > screenHeight * marginRatio) {
                    loadedWidth = (int) ((screenHeight * marginRatio) / aspectRatio);
                    loadedHeight = (int) (screenHeight * marginRatio);
                }
                if (fitHeight > screenHeight * sizeRatio) {
                    fitWidth = (int) ((screenHeight * sizeRatio) / aspectRatio);
                    fitHeight = (int) (screenHeight * sizeRatio);
                    previewWidth = fitWidth;
                    previewHeight = fitHeight;
                }
            }
            if (loadedBitmap.getHeight() <= loadedBitmap.getWidth()) {

                loadedWidth = screenWidth;
                loadedHeight = (int) (screenWidth * aspectRatio);
                fitWidth = screenWidth;
                fitHeight = (int) (screenWidth * aspectRatio);
                previewWidth = fitWidth;
                previewHeight = fitHeight;
                if (loadedHeight > screenHeight * marginRatio) {
                    loadedWidth = (int) ((screenHeight * marginRatio) / aspectRatio);
                    loadedHeight = (int) (screenHeight * marginRatio);
                }
                if (fitHeight > screenHeight * sizeRatio) {
                    fitWidth = (int) ((screenHeight * sizeRatio) / aspectRatio);
                    fitHeight = (int) (screenHeight * sizeRatio);
                    previewWidth = fitWidth;
                    previewHeight = fitHeight;
                }
            }
            previewBitmap = Bitmap.createScaledBitmap(loadedBitmap, fitWidth, fitHeight, true); // Create the resized preview version.
            loadedBitmap = Bitmap.createScaledBitmap(loadedBitmap, loadedWidth, loadedHeight, true); // Recreate the original picture at a smaller size for editing
            // These flags make cropImage feed pickedUri to the cropper and make onClick reload
            // from imagePath. fromCrop false means a later click no longer reads the cropped file.
            r_draw_main.loadMode = true; // enable loading
            r_draw_main.cameraMode = false;
            r_draw_main.fromCrop = false;
            pickedLoaded = true; //Let system know that there's an image loaded and it shouldn't be loaded again.
        }
    }

    /**
     * Reads the photo the camera wrote to WRStudio1.tmp, the path set in launchCamera, with the
     * same decode, EXIF rotation and scaling steps as loadPickedImage, then switches the mode
     * flags to camera.
     */
    private void loadCameraImage() { //Load the chosen image.

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/WRStudio/.tmp/WRStudio1.tmp", options);
        int height = options.outHeight;
        int width = options.outWidth;
        aspectRatio = (float)  height / width;
        /* Resize the picture a bit, helps performance. Aspect ratio always kept,
        but the target width is never larger than the screen. */
        if (height >= width) {
            targetWidth = (int) (screenHeight  / aspectRatio);
            if(targetWidth > screenWidth) {
                targetWidth = screenWidth;
            }
        }
        if (height < width) {
            targetWidth = screenWidth;
            if(targetWidth > screenWidth) {
                targetWidth = screenWidth;
            }
        }
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = false;
        // Sample down the image by this value
        decodeOptions.inSampleSize = (int)((float)width / targetWidth);
        // Decode the image
        loadedBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/WRStudio/.tmp/WRStudio1.tmp", decodeOptions);
        try {
            exifInfo = new ExifInterface(Environment.getExternalStorageDirectory() + "/WRStudio/.tmp/WRStudio1.tmp");
        } catch (IOException e) {
            exifInfo = null;
            e.printStackTrace();
        }
         /* The loaded image will be rotated if it's already rotated in the file. That can be detected using OrientationId.
           */
        int orientationId = exifInfo == null ? ExifInterface.ORIENTATION_UNDEFINED : exifInfo.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch (orientationId) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                loadedBitmap = rotateBitmap(loadedBitmap);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                loadedBitmap = rotateBitmap(loadedBitmap);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                loadedBitmap = rotateBitmap(loadedBitmap);
                break;
        }
        aspectRatio = (float) loadedBitmap.getHeight() / loadedBitmap.getWidth();
        // Resize the photo again if needed, this will be shown as the preview during editing.
        if (loadedBitmap.getHeight() >= loadedBitmap.getWidth()) {
            loadedWidth = (int) ((screenHeight * marginRatio) / aspectRatio);
            loadedHeight = (int) (screenHeight * marginRatio);
            fitWidth = (int) ((screenHeight * sizeRatio) / aspectRatio);
            fitHeight = (int) (screenHeight * sizeRatio);
            previewWidth = fitWidth;
            previewHeight = fitHeight;
            if (loadedWidth > screenWidth) {
                loadedWidth = screenWidth;
                loadedHeight = (int) (loadedWidth * aspectRatio);
            }
            if (fitWidth > screenWidth) {
                fitWidth = screenWidth;
                fitHeight = (int) (fitWidth * aspectRatio);
                previewWidth = fitWidth;
                previewHeight = fitHeight;
            }
            if (loadedHeight > screenHeight * marginRatio) {
                loadedWidth = (int) ((screenHeight * marginRatio) / aspectRatio);
                loadedHeight = (int) (screenHeight * marginRatio);
            }
            if (fitHeight > screenHeight * sizeRatio) {
                fitWidth = (int) ((screenHeight * sizeRatio) / aspectRatio);
                fitHeight = (int) (screenHeight * sizeRatio);
                previewWidth = fitWidth;
                previewHeight = fitHeight;
            }
        }
        if (loadedBitmap.getHeight() <= loadedBitmap.getWidth()) {
            loadedWidth = screenWidth;
            loadedHeight = (int) (screenWidth * aspectRatio);
            fitWidth = screenWidth;
            fitHeight = (int) (screenWidth * aspectRatio);
            previewWidth = fitWidth;
            previewHeight = fitHeight;
            if (loadedHeight > screenHeight * marginRatio) {
                loadedWidth = (int) ((screenHeight * marginRatio) / aspectRatio);
                loadedHeight = (int) (screenHeight * marginRatio);
            }
            if (fitHeight > screenHeight * sizeRatio) {
                fitWidth = (int) ((screenHeight * sizeRatio) / aspectRatio);
                fitHeight = (int) (screenHeight * sizeRatio);
                previewWidth = fitWidth;
                previewHeight = fitHeight;
            }
        }
        previewBitmap = Bitmap.createScaledBitmap(loadedBitmap, fitWidth, fitHeight, true); // Create the resized preview version.
        loadedBitmap = Bitmap.createScaledBitmap(loadedBitmap, loadedWidth, loadedHeight, true); // Recreate original at a smaller size for editing
        // cameraMode true makes cropImage send cameraUri, the file the camera wrote, to the
        // cropper.
        r_draw_main.loadMode = false;
        r_draw_main.cameraMode = true; // enable camera
        r_draw_main.fromCrop = false;
        cameraLoaded = true; // Let system know the image has been loaded and it shouldn't be loaded again.
    }

    /**
     * The picker returns a content URI in the result data, which onActivityResult turns into a
     * file path through the DATA column.
     */
    public void pickFromGallery() {
        //Start image picker activity.
        Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickImageIntent, pickRequest);
    }

    /**
     * Sends the current source to the system crop activity and asks for the result in
     * WRStudio2.tmp, which loadCroppedImage reads. The source follows the mode flags: if both are
     * true, cameraUri wins because it is set second; if neither is true, the intent carries no
     * data.
     */
    void cropImage() {
        try {
            //Create an intent to cut the picture.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            if (r_draw_main.loadMode) {
                cropIntent.setDataAndType(pickedUri, "image/*");
            }
            if (r_draw_main.cameraMode) {
                cropIntent.setDataAndType(cameraUri, "image/*");
            }
            cropIntent.putExtra("crop", "true");
            File file = new File(Environment.getExternalStorageDirectory() + "/WRStudio/.tmp");
            if (!file.exists()) {
                file.mkdirs();
            }
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/WRStudio/.tmp", "WRStudio2.tmp"))); //Save the cropped image.
            cropIntent.putExtra("return-data", false);
            startActivityForResult(cropIntent, cropRequest);
        } catch (ActivityNotFoundException anfe) { // Device doesn't support cropper.
            Toast toast = Toast.makeText(this, "Your device doesn't support the crop action!",
                    Toast.LENGTH_SHORT);
            // The y offset is 10 percent of screenHeight, so on a 1920 high screen the toast sits
            // 192 pixels above the bottom.
            toast.setGravity(Gravity.BOTTOM, 0, (int)(screenHeight * 0.10f)); //Show slightly above the bottom.
            toast.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //User is returning from picking an image.
        if (requestCode == pickRequest && resultCode == RESULT_OK && data != null) {
            // Querying the DATA column of the returned content URI gives a file path, which
            // decodeFile and ExifInterface both need.
            pickedUri = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(pickedUri, filePath, null, null, null);
            // This reads the first row only; the single picked image is expected to produce
            // exactly one row. With no row or no data column there is no path, so nothing loads.
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePath[0]);
            imagePath = c.getCount() == 0 || columnIndex < 0 ? null : c.getString(columnIndex);
            c.close();
            // If imagePath comes back null, loadPickedImage does nothing, and the view gets
            // whatever previewBitmap held before.
            imageView = (ImageView)findViewById(R.id.imgView);
            loadPickedImage();
            imageView.setImageBitmap(previewBitmap);
            //User is returning from cropping the image.
        } else if (requestCode == cropRequest && resultCode == RESULT_OK && data != null) {
            // This branch needs non-null data, but the cropped pixels are read from WRStudio2.tmp,
            // not from the intent.
            imageView = (ImageView)findViewById(R.id.imgView);
            loadCroppedImage();
            imageView.setImageBitmap(previewBitmap); // Load the picked image to the preview on the loader.
        //User is returning from camera.
        } else if (requestCode == cameraRequest && resultCode == RESULT_OK) {
            // The camera branch does not test data, because the photo is read from the
            // EXTRA_OUTPUT file named in launchCamera.
            imageView = (ImageView) findViewById(R.id.imgView);
            loadCameraImage();
            imageView.setImageBitmap(previewBitmap); // Load the picked image to the preview on the loader.
        } else { // If no image has been picked or the user left with an error or cancel.
            // A cancelled or failed result, or an unknown request code, closes this activity.
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loadimage: //User clicked the "load" button, come to the editor.
                // With no bitmap loaded there is nothing to pass on, so the loader closes instead.
                if (loadedBitmap != null) {

                    // Each branch reloads only when its flag says that source has not been loaded
                    // since the last click. Right after a result the flag is already true, so the
                    // first click reuses the bitmaps made in onActivityResult. The flags are then
                    // cleared, so a later click decodes the source again.
                    if (r_draw_main.loadMode & !r_draw_main.fromCrop & !pickedLoaded) {
                        loadPickedImage();
                    }
                    if (r_draw_main.cameraMode & !r_draw_main.fromCrop & !cameraLoaded) {
                        loadCameraImage();
                    }
                    if (r_draw_main.fromCrop & !croppedLoaded) {
                        loadCroppedImage();
                    }
                    pickedLoaded = false;
                    cameraLoaded = false;
                    croppedLoaded = false;
                    // loadedimage is started without finishing this activity, so the loader stays
                    // in the back stack beneath it.
                    startActivity(new Intent(this, loadedimage.class));
                } else {
                    finish();
                }
                break;

            case R.id.crop:
                cropImage();
                break;
            case R.id.change_load: //User clicked the "change file" icon.
                rotation = 0;
                pickFromGallery();
                break;

            case R.id.change_camera: //User clicked the camera icon.
                rotation = 0;
                launchCamera();
                break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, and the fullscreen flag is set on
        // the window before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove the title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // Use full screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loader);
        // Raw pixel height and width of the display; every later size in this class derives from
        // these two.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // Defaults for densities that match none of the switch cases below; there the ratios keep
        // these values.
        marginRatio = 0.42;
        sizeRatio = 0.75;
        // The if chain picks buttonSize by density bucket, covering values between the standard
        // constants too. Each upper bound is inclusive, so exactly 320 dpi falls in the XHIGH
        // bucket.
        buttonSize = 6 * 16;
        if(displayMetrics.densityDpi <= DisplayMetrics.DENSITY_LOW) {
            buttonSize = (int) (2.25f * 16);
        }
        if(displayMetrics.densityDpi > DisplayMetrics.DENSITY_LOW && displayMetrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM ) {
            buttonSize = 3 * 16;
        }
        if(displayMetrics.densityDpi > DisplayMetrics.DENSITY_MEDIUM  && displayMetrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            buttonSize = (int) (4.5f * 16);
        }
        if(displayMetrics.densityDpi > DisplayMetrics.DENSITY_HIGH  && displayMetrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            buttonSize = 6 * 16;
        }
        if(displayMetrics.densityDpi > DisplayMetrics.DENSITY_XHIGH && displayMetrics.densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            buttonSize = 9 * 16;
        }
        if(displayMetrics.densityDpi > DisplayMetrics.DENSITY_XXHIGH && displayMetrics.densityDpi <= DisplayMetrics.DENSITY_XXXHIGH) {
            buttonSize = 12 * 16;
        }
        if(displayMetrics.densityDpi > DisplayMetrics.DENSITY_XXXHIGH) {
            buttonSize = 12 * 16;
        }
        // Only exact standard densities reach a case, where buttonSize is set again and both
        // ratios leave room for the buttons. At 320 dpi on a 1920 high screen, buttonSize is 96,
        // marginRatio is ((1920 - 163.2) / 1920) / 2 = 0.4575 and sizeRatio is (1920 - 326.4) /
        // 1920 = 0.83.
        switch(displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                buttonSize = 3 * 16;
                marginRatio = (((double)(screenHeight -  buttonSize * 1.7f) / screenHeight) / 2);
                sizeRatio = ((double)(screenHeight -  buttonSize * 3.4f) / screenHeight);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                buttonSize = (int)(4.5f * 16);
                marginRatio = (((double)(screenHeight -  buttonSize * 1.7f) / screenHeight) / 2);
                sizeRatio = ((double)(screenHeight -  buttonSize * 3.4f) / screenHeight);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                buttonSize = 6 * 16;
                marginRatio = (((double)(screenHeight -  buttonSize * 1.7f) / screenHeight) / 2);
                sizeRatio = ((double)(screenHeight -  buttonSize * 3.4f) / screenHeight);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                buttonSize = 9 * 16;
                marginRatio = (((double)(screenHeight -  buttonSize * 1.7f) / screenHeight) / 2);
                sizeRatio = ((double)(screenHeight -  buttonSize * 3.4f) / screenHeight);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                buttonSize = 12 * 16;
                marginRatio = (((double)(screenHeight -  buttonSize * 1.7f) / screenHeight) / 2);
                sizeRatio = ((double)(screenHeight -  buttonSize * 3.4f) / screenHeight);
                break;
            // DENSITY_TV lies between MEDIUM and HIGH, so the chain above gave it 72; this case
            // raises it to 96 before computing the ratios.
            case DisplayMetrics.DENSITY_TV:
                buttonSize = 6 * 16;
                marginRatio = (((double)(screenHeight -  buttonSize * 1.7f) / screenHeight) / 2);
                sizeRatio = ((double)(screenHeight -  buttonSize * 3.4f) / screenHeight);
                break;
            case DisplayMetrics.DENSITY_LOW:
                buttonSize = (int)(2.25f * 16);
                marginRatio = (((double)(screenHeight -  buttonSize * 1.7f) / screenHeight) / 2);
                sizeRatio = ((double)(screenHeight -  buttonSize * 3.4f) / screenHeight);
                break;
        }

        // The tablet resources override buttonSize after the ratios are computed, so the ratios
        // still use the density-based size. The size becomes 70 dp in pixels, for example 140 at
        // 320 dpi. When both qualifiers are true, the 72 dp value below wins because it runs
        // second.
        if (getResources().getBoolean(R.bool.isTablet_w600)) {
            density = (float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            buttonSize = (int) (70 * density);
        }

        if (getResources().getBoolean(R.bool.isTablet_w720)) {
            density = (float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            buttonSize = (int) (72 * density);
        }

        // In load mode the camera button is hidden and gets no listener, while the load button is
        // shown and wired; the cameraMode block below does the reverse. Hidden buttons are still
        // sized.
        if (r_draw_main.loadMode) {
            cameraButton = (Button) findViewById(R.id.change_camera);
            cameraButton.setVisibility(View.GONE); //Hide the camera button.
            cameraButton.getLayoutParams().height = (int) buttonSize; // Force menu buttons to be equal in size.
            cameraButton.getLayoutParams().width = (int) buttonSize;
            loadButton = (Button) findViewById(R.id.change_load);
            loadButton.setOnClickListener(this); //Show the "load image" button.
            loadButton.setVisibility(View.VISIBLE);
            loadButton.getLayoutParams().height = (int) buttonSize;
            loadButton.getLayoutParams().width = (int) buttonSize;
        }

        if (r_draw_main.cameraMode) {
            loadButton = (Button) findViewById(R.id.change_load);
            loadButton.setVisibility(View.GONE); //Hide the "load image" button.
            loadButton.getLayoutParams().height = (int) buttonSize;
            loadButton.getLayoutParams().width = (int) buttonSize;
            cameraButton = (Button) findViewById(R.id.change_camera);
            cameraButton.setOnClickListener(this); //Show the camera button.
            cameraButton.setVisibility(View.VISIBLE);
            cameraButton.getLayoutParams().height = (int) buttonSize;
            cameraButton.getLayoutParams().width = (int) buttonSize;
        }
        // The load and crop buttons are wired in every mode.
        loadImageButton = (Button) findViewById(R.id.loadimage);
        loadImageButton.setOnClickListener(this);
        loadImageButton.getLayoutParams().height = (int) buttonSize;
        loadImageButton.getLayoutParams().width = (int) buttonSize;

        cropButton = (Button) findViewById(R.id.crop);
        cropButton.setOnClickListener(this);
        cropButton.getLayoutParams().height = (int) buttonSize;
        cropButton.getLayoutParams().width = (int) buttonSize;

        // The picker or camera launch runs last, after every button has been wired, so the results
        // can update the initialised views. As with the change buttons, the rotation is cleared so
        // that the new image does not inherit the previous image's EXIF rotation.
        rotation = 0;
        if (r_draw_main.loadMode) { // Load mode opens the gallery.
            pickFromGallery();
        }
        // If both mode flags were true, the gallery and the camera would both be launched in turn.
        if (r_draw_main.cameraMode) {
            launchCamera();
        }
    }
}
