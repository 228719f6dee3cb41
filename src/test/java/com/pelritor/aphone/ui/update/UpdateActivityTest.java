/*
 * Opens the update screen with a download URL served by the stub server and waits for it to
 * finish. It then checks that the progress label and bar show the download ran past half. Finally
 * it checks that no activity was started and that the update folder exists without update.apk.
 */
package com.pelritor.aphone.ui.update;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelritor.aphone.TestSupport;
import com.ralnozo.aphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

	@Test
	public void downloadsTheFileWithProgressAndOpensNoForeignPackage() {
		TestSupport.startServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
				.putExtra("url", "http://api.kids-video.example/update/files/aphone-1.1.apk");
		final UpdateActivity act = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
		TestSupport.await(() -> act.isFinishing());
		// The label must read 已下载 followed by digits and a percent sign. The bar must be past 50,
		// so a download that stalls near the start fails.
		assertTrue(((TextView) act.findViewById(R.id.text)).getText().toString().matches("已下载\\d+%"));
		assertTrue(((ProgressBar) act.findViewById(R.id.progress)).getProgress() > 50);
		// the stand-in's file is no package of this app: it is removed and nothing is opened
		assertNull(shadowOf(act).getNextStartedActivity());
		// The folder must still be there after the file is removed.
		File dir = new File(act.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update");
		assertTrue(dir.isDirectory() && !new File(dir, "update.apk").exists());
	}
}
