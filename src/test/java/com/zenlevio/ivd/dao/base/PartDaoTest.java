/*
 * Runs BigFileDao and PartDao against the database of a Robolectric application. Parts are saved
 * per BigFile, then counted by mark, paged, updated and deleted by file id. A second test saves
 * the same BigFile twice under one id. The part and bigFile helpers build the rows the way the
 * tests need them.
 */
package com.zenlevio.ivd.dao.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zenlevio.ivd.entity.base.BigFile;
import com.zenlevio.ivd.entity.base.Part;

import java.sql.SQLException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The download bookkeeping of FileDownloadThread/PartDownloadThread on the app's own SQLite tables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PartDaoTest {

	// As FileDownloadThread makes them: no id of their own, the whole BigFile as the foreign object.
	private static Part part(BigFile bf, long begin, long end) {
		Part part = new Part();
		part.setBigFile(bf);
		part.setBeginPosition(begin);
		part.setEndPosition(end);
		part.setMark("not");
		return part;
	}

	private static BigFile bigFile(String id) {
		BigFile bf = new BigFile();
		bf.setId(id);
		bf.setState("wait");
		bf.setFileSize(500);
		return bf;
	}

	@Test
	public void partsAreCountedPagedMarkedAndDeletedPerFile() throws SQLException {
		BigFileDao fileDao = new BigFileDao(RuntimeEnvironment.getApplication());
		PartDao partDao = new PartDao(RuntimeEnvironment.getApplication());
		BigFile f1 = bigFile("f1");
		BigFile f2 = bigFile("f2");
		fileDao.safeSaveOrUpdate(f1);
		fileDao.safeSaveOrUpdate(f2);
		for (int i = 0; i < 5; i++) {
			partDao.safeSave(part(f1, i * 100, i * 100 + 100));
		}
		partDao.safeSave(part(f1, 0, 100)); // the same range again is not stored twice
		partDao.safeSave(part(f2, 0, 100));
		// All five distinct f1 ranges count under getNotCount, none under getCount yet, and the
		// part of f2 is not included.
		assertEquals(5, partDao.getNotCount("f1"));
		assertEquals(0, partDao.getCount("f1"));

		// Five rows sorted by beginPosition ascending, in pages of two, give 2, 2 and 1, so page 3
		// holds only the 400–500 range; its foreign BigFile comes back with its id.
		assertEquals(2, partDao.getNotPartListForPageSize("f1", 1, 2, "beginPosition", true).size());
		List<Part> last = partDao.getNotPartListForPageSize("f1", 3, 2, "beginPosition", true);
		assertEquals(1, last.size());
		assertEquals(400, last.get(0).getBeginPosition());
		assertEquals("f1", last.get(0).getBigFile().getId());

		// The new object carries no id, yet the stored 100–200 part is the one that changes. Doing
		// it twice still moves one part, so the counts become 1 and 4, and f2 is untouched.
		partDao.safeUpdate(part(f1, 100, 200));
		partDao.safeUpdate(part(f1, 100, 200));
		assertEquals(1, partDao.getCount("f1"));
		assertEquals(4, partDao.getNotCount("f1"));
		assertEquals(0, partDao.getCount("f2"));

		partDao.deleteByFileId("f1");
		assertEquals(0, partDao.getNotCount("f1") + partDao.getCount("f1"));
		assertEquals(1, partDao.getNotCount("f2"));
	}

	@Test
	public void bigFileStateIsSavedAndUpdated() {
		BigFileDao fileDao = new BigFileDao(RuntimeEnvironment.getApplication());
		BigFile bf = bigFile("f3");
		fileDao.safeSaveOrUpdate(bf);
		bf.setState("success");
		bf.setTransmitSize(500);
		fileDao.safeSaveOrUpdate(bf);
		BigFile stored = new BigFileDao(RuntimeEnvironment.getApplication()).queryForId("f3");
		assertEquals("success", stored.getState());
		assertEquals(500, stored.getTransmitSize());
		// One row only: both saves used id f3, and f1 and f2 from the other test are absent
		// because each test starts with fresh tables.
		assertEquals(1, fileDao.queryAll().size());
	}
}
