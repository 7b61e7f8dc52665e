/*
 * Tests the Blood voxel and surface data attached through EditTest.blood. The @After step detaches
 * both files, so later tests on the shared frame start without them.
 */
package ru.melvoro.BAFed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Test;

import ru.melvoro.BAFed.Components.BAFrame;
import ru.melvoro.BAFed.Types.ARTFile;
import ru.melvoro.BAFed.Types.BloodData;
import ru.melvoro.BAFed.Types.UserData;

public class BloodTest {

	@After
	public void detachBlood() throws Exception
	{
		new EditTest().detachBlood();
	}

	@Test
	public void editedBloodFilesLoadBackTheSame() throws Exception
	{
		BAFrame frame = Started.frame();
		// With localtilestart 2, local tile 1 is entry 3 of the blood files, so the spinner should
		// show 100 + 3 and the surface box 1 + 3.
		Started.art(4).localtilestart = 2;
		BloodData blood = EditTest.blood(8);
		frame.view.checkBloodData();
		JPanel controls = (JPanel) frame.view.getComponent(0);
		JSpinner voxel = (JSpinner) controls.getComponent(1);
		JComboBox<?> surface = (JComboBox<?>) controls.getComponent(3);
		frame.user.setCurrent(1);
		frame.view.update(1);
		assertEquals(103, voxel.getValue());
		assertEquals(4, surface.getSelectedIndex());
		// Edits go through the view's controls, so the values written must come from those
		// controls.
		voxel.setValue(1234);
		surface.setSelectedIndex(14);
		blood.save(Global.SaveVox | Global.SaveSurf);
		File vox = blood.voxFile, surf = blood.surfFile;
		new EditTest().detachBlood();

		// Loading the saved files again shows both edits were written to disk.
		blood.loadVoxels(vox);
		blood.loadSurfaces(surf);
		assertEquals(1234, blood.getVoxel(3));
		assertEquals(14, blood.getSurface(3));
		// Entry 1 was not edited and keeps 101; the voxel count stays 8.
		assertEquals(101, blood.getVoxel(1));
		assertEquals(8, blood.getVoxSize());
	}

	@Test
	public void newVoxelFileHoldsNoVoxels() throws Exception
	{
		BloodData blood = Started.frame().user.getBloodData();
		File file = Started.temp("VOXEL.DAT");
		// With no voxel file attached, a saved file is expected to hold 4096 two-byte entries,
		// every byte 0xFF, so each entry reads as -1.
		blood.saveVoxels(file.getPath(), blood.getVoxSize());
		byte[] expected = new byte[2 * 4096];
		Arrays.fill(expected, (byte) -1);
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void saveAllWritesChangedBloodFile() throws Exception
	{
		UserData user = Started.frame().user;
		Started.art(2).setFile(Started.temp("ALL.ART"));
		BloodData blood = EditTest.blood(4);
		blood.setSurface(0, 9);
		// SaveAll must write both the changed surface file, whose first byte becomes 9, and the
		// two-tile ART to its file.
		Global.SaveAll(user, Started.frame());
		assertEquals(9, Files.readAllBytes(blood.surfFile.toPath())[0]);
		assertEquals(2, new ARTFile(user.getArt().getFile()).numtiles);
	}
}
