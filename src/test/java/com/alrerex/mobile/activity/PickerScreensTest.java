/*
 * Robolectric tests that drive four picture screens against inputs the test builds itself. A
 * content provider registered as MediaStore answers the folder picker. PNG files written to
 * external storage and to the cache back the photo-folder and crop screens, and a hand-built
 * camera preview frame feeds the QR scanner. Each test starts its screen and acts on its views,
 * then checks the intents started, the result returned or the files written. Native graphics mode
 * is set so bitmaps are really encoded and decoded, which the size and folder checks rely on.
 */
package com.alrerex.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.MediaChooserUtil;
import com.alrerex.mobile.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Picking pictures from the device, cropping one, scanning a friend's QR card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerScreensTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The device's pictures as MediaStore lists them: two folders. */
	public static class DevicePictures extends ContentProvider {
		/**
		 * Each row is a folder id, a folder name and a file path. The two Camera rows share id
		 * "1", so the three files fall into two folders.
		 */
		static final String[][] ROWS = { { "1", "Camera", "/sdcard/DCIM/Camera/a.jpg" },
				{ "1", "Camera", "/sdcard/DCIM/Camera/b.jpg" }, { "2", "Download", "/sdcard/Download/c.jpg" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Answers every query the same way: with null args all rows are returned, otherwise
			// only rows whose folder name equals args[0]. Columns are filled by name: the bucket
			// name from the folder, DATA from the path, and any other column from the id. For
			// projection {BUCKET_DISPLAY_NAME, DATA} with args {"Camera"}, the cursor holds the
			// a.jpg and b.jpg rows.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : ROWS) {
				if (args == null || args[0].equals(row[1])) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						String column = projection[i];
						values[i] = column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? row[1]
								: column.equals(MediaStore.Images.Media.DATA) ? row[2] : row[0];
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void pickerReturnsThePicturesChosenInAFolder() {
		// Registering under MediaStore.AUTHORITY sends the picker's MediaStore queries to
		// DevicePictures.
		Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
		Intent intent = new Intent(context, SelectImgActivity.class).putExtra(MediaChooserUtil.SELECT_TYPE, 20);
		SelectImgActivity picker = Robolectric.buildActivity(SelectImgActivity.class, intent).setup().get();
		ListView folders = (ListView) picker.findViewById(R.id.select_img_fragment_listview);
		// Two folder rows, Camera and Download, come out of the provider's three files.
		assertEquals(2, folders.getAdapter().getCount());

		// Clicking the first folder (Camera) must open the grid with that folder's two paths in
		// order and pass the selection type 20 through unchanged.
		folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
		ShadowActivity.IntentForResult grid = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(SelectImgGridViewActivity.class.getName(), grid.intent.getComponent().getClassName());
		assertEquals(Arrays.asList("/sdcard/DCIM/Camera/a.jpg", "/sdcard/DCIM/Camera/b.jpg"),
				grid.intent.getStringArrayListExtra("img_list"));
		assertEquals(20, grid.intent.getIntExtra(MediaChooserUtil.SELECT_TYPE, -1));

		ArrayList<String> chosen = new ArrayList<String>(Arrays.asList("/sdcard/DCIM/Camera/b.jpg"));
		// Feeds back the grid's answer as if the user chose only b.jpg. The picker must then
		// finish with RESULT_OK and hand on the same list.
		shadowOf(picker).receiveResult(grid.intent, Activity.RESULT_OK, new Intent().putExtra("img_list", chosen));
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(chosen, shadowOf(picker).getResultIntent().getStringArrayListExtra("img_list"));
	}

	@Test
	public void photoScreenListsThePhonesPictureFolders() throws Exception {
		// DCIM holds its pictures only in its Camera folder.
		File storage = Environment.getExternalStorageDirectory();
		// Writes one 40x30 PNG into DCIM/Camera and one into Pictures. The screen is expected to
		// list DCIM by its top folder name even though its file sits one level down.
		for (String folder : new String[] { "DCIM/Camera", "Pictures" }) {
			new File(storage, folder).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(storage, folder + "/a.png"));
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		PhotoActivity photos = Robolectric.setupActivity(PhotoActivity.class);
		final ListView folders = (ListView) photos.findViewById(R.id.photo_listview);
		// Polls until the folder adapter exists, since it may not be set yet when setupActivity
		// returns.
		ServerFixture.waitFor(() -> folders.getAdapter() != null);
		assertEquals("DCIM", ((TextView) folders.getAdapter().getView(0, null, folders).findViewById(R.id.imgNameTv))
				.getText().toString());
		View pictures = folders.getAdapter().getView(1, null, folders);
		assertEquals("Pictures", ((TextView) pictures.findViewById(R.id.imgNameTv)).getText().toString());
		// The count view shows the single picture written into Pictures.
		assertEquals("1", ((TextView) pictures.findViewById(R.id.imgCountTv)).getText().toString());
	}

	@Test
	public void cropSavesTheCentreSquareAsANewPicture() throws Exception {
		File picture = new File(context.getCacheDir(), "wide.png");
		FileOutputStream out = new FileOutputStream(picture);
		// A 300x200 picture, wider than tall, so the centre square shown for cropping is 200x200,
		// the shorter side.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent(context, CutBitmapActivity.class).putStringArrayListExtra("img_list",
				new ArrayList<String>(Arrays.asList(picture.getPath())));
		CutBitmapActivity cut = Robolectric.buildActivity(CutBitmapActivity.class, intent).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) cut.findViewById(R.id.cut_picture_iv)).getDrawable()).getBitmap();
		assertEquals(200, shown.getWidth());
		assertEquals(200, shown.getHeight());

		// The title bar's right button saves the crop. The save directory must then hold exactly
		// one file, named with the cut_ prefix, and the source picture must still exist.
		cut.findViewById(R.id.top_layout_right_view).performClick();
		File[] saved = IOUtils.getVICSaveDir().listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().startsWith("cut_"));
		assertTrue(picture.exists());
	}

	@Test
	public void scanningAUsersQrCardOpensTheirProfile() throws Exception {
		final CaptureActivity scanner = Robolectric.setupActivity(CaptureActivity.class);
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.capture_preview_view);
		// The fake surface never calls back by itself, so surfaceCreated is invoked by hand to let
		// the scanner open its camera.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// The scanner's camera is read from its private mCamera field, because the preview
		// callback has to fire on that same instance.
		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		// A camera frame (NV21: brightness first) showing the QR card of user 10001.
		String card = "http://qr.vic.alrerex.com/" + UserQrCodeActivity.encryptBASE64("userQr:10001");
		// The QR image is a square as large as the preview's shorter side, drawn into the top-left
		// corner of the frame.
		int side = Math.min(size.width, size.height);
		BitMatrix code = new QRCodeWriter().encode(card, BarcodeFormat.QR_CODE, side, side);
		// An NV21 frame holds width*height brightness bytes followed by half as many colour bytes.
		// For a 640x480 preview that would be 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Every byte starts at 255, so the frame is white. Only the brightness bytes inside the
		// square are then rewritten, 0 for a dark module.
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// Brightness bytes are stored row by row, so pixel (x, y) sits at y*width + x.
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		// Delivers the frame through the camera's preview callback. The scanner finishing is the
		// signal that the frame was decoded and acted on.
		shadowOf(camera).invokePreviewCallback(frame);
		ServerFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return scanner.isFinishing();
			}
		});
		Intent profile = shadowOf(scanner).getNextStartedActivity();
		// The decoded card must open the profile screen with uid 10001.
		assertEquals(PersonalInformation.class.getName(), profile.getComponent().getClassName());
		assertEquals("10001", profile.getStringExtra(PersonalInformation.KEY_UID));
	}
}
