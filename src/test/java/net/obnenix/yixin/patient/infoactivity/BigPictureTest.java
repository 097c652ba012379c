/*
 * Checks that BigPicture loads the picture whose URL arrives in the "PictureURL" extra and shows
 * it in its image view. The image is a real PNG stored in the test backend, so its width can be
 * checked against the decoded bitmap.
 */
package net.obnenix.yixin.patient.infoactivity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.app.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BigPictureTest extends AppHost {

	@Test
	public void showsThePictureAtTheGivenUrl() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 6 by 4 pixel bitmap is encoded as PNG. The width 6 is what the final assertion looks
		// for.
		Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// saveFile stores the bytes under the app's base URL and returns the address that is put
		// in the intent.
		String url = backend.store.saveFile(Constants.basic_url, png.toByteArray());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigPicture.class).putExtra("PictureURL", url);
		ImageView picture = Robolectric.buildActivity(BigPicture.class, intent).setup().get()
				.findViewById(R.id.iv_big_picture);

		// The picture arrives after setup() returns, so the test waits for a drawable before
		// reading its width.
		waitFor(() -> picture.getDrawable() != null);
		assertEquals(6, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}
}
