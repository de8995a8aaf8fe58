/*
 * Checks that copyDB makes isCheckDB go from false to true, and that MemberDao keeps ten recently
 * used e-mail addresses. Ten addresses are added and their up_date stamps spread out, so an
 * eleventh pushes the oldest out of getMember. Adding an old address again brings it back while
 * the table's row count stays at eleven.
 */
package com.jalribex.achat.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalribex.achat.manager.DatabaseManager;
import com.jalribex.achat.util.Util;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemberDaoTest {

  @Test
  public void keepsTheTenNewestAddressesAndOnlyRedatesARepeat() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    // The check must be false before the copy and true after it, so both the check and the copy
    // are exercised.
    assertFalse(Util.isCheckDB(ctx));
    Util.copyDB(ctx);
    assertTrue(Util.isCheckDB(ctx));
    for (int i = 1; i <= 10; i++) {
      MemberDao.addEmail(ctx, "a" + i + "@mail.example");
    }
    // the ten were used minutes apart, a1 longest ago
    SQLiteDatabase db = DatabaseManager.open(ctx).getWritableDatabase();
    // Each stamp is now minus (20 - rowid) minutes, so with rowids 1 to 10 a1 is 19 minutes old
    // and a10 is 11 minutes old, whatever the speed of the inserts.
    db.execSQL("UPDATE t_member SET up_date = datetime('now', printf('-%d minutes', 20 - rowid))");
    db.close();

    MemberDao.addEmail(ctx, "a11@mail.example");
    List<String> recent = MemberDao.getMember(ctx);
    assertEquals(10, recent.size());
    // The newest address comes first, and a1, the oldest, falls out of the ten.
    assertEquals("a11@mail.example", recent.get(0));
    assertFalse(recent.contains("a1@mail.example"));

    MemberDao.addEmail(ctx, "a1@mail.example");
    recent = MemberDao.getMember(ctx);
    assertTrue(recent.contains("a1@mail.example"));
    assertFalse(recent.contains("a2@mail.example"));
    db = DatabaseManager.open(ctx).getReadableDatabase();
    // Eleven rows, not twelve: adding a1 again touched its existing row. The limit of ten applies
    // to what getMember returns, not to the table.
    assertEquals(11, android.database.DatabaseUtils.queryNumEntries(db, "t_member"));
    db.close();
  }
}
