/*
 * Keeps one shared loop that walks two lists of placement ids and asks for a reward ad for each in
 * turn. a(long) fills the lists from the placement store (type 94 into c, type 287 into d), builds
 * its helpers lazily and starts a handler tick every intervalMs. A tick restarts the walk when
 * neither list is part way through, and each message 2 then handles one id, c before d. The next
 * message 2 comes from the load callbacks or from canLoad turning an id down, so ids load one
 * after another. Handler work runs under the instance lock.
 */
package com.mintegral.msdk.d;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mintegral.msdk.base.b.f;
import com.mintegral.msdk.base.b.i;
import com.mintegral.msdk.base.b.u;
import com.mintegral.msdk.base.utils.g;
import com.mintegral.msdk.reward.a.c;

import java.util.LinkedList;
import java.util.List;

public final class a {
  private f loadCheck;
  private com.mintegral.msdk.videocommon.e.a videoSettings;
  private u placementStore;
  private i dbHelper;
  private boolean stopped = false;
  /**
   * Ids stored as type 94, walked first and loaded with isAutoLoad false.
   */
  private LinkedList<String> c = new LinkedList<>();
  /**
   * Ids stored as type 287, reached only once c has no id left at cIndex, and loaded with
   * isAutoLoad true.
   */
  private LinkedList<String> d = new LinkedList<>();
  /**
   * Position of the next id to take from c; 0 means no walk is under way, which lets the tick
   * start one.
   */
  private int cIndex = 0;
  private int dIndex = 0;

  private a() {
  }

  /**
   * Holds the single instance, which is created once when this holder class is first initialized.
   */
  static final class a_2 {

    static a a = new a();
  }

  // Message 1 is the periodic tick, message 2 checks the next queued id.
  private Handler handler = new Handler() {
    // Built with the no-argument Handler constructor, so messages run on the looper of the thread
    // that created the instance.
    public final void handleMessage(Message message) {
      synchronized (a.this) {
        switch (message.what) {
          case 1: {
            // Once stopped is true, the tick returns without rescheduling itself, so the loop stops
            // until a(long) runs again.
            if (stopped) {
              break;
            }

            // A list counts as mid-walk when its index is above 0 and below its size. Example: c
            // with 3 ids and cIndex 1 is mid-walk, so nothing starts; with cIndex 0 or 3 and d not
            // mid-walk, both indices reset and a new walk begins.
            if (!(c != null && c.size() > 0 && cIndex != 0 && c.size() > cIndex)
                && !(d != null && d.size() > 0 && dIndex != 0 && d.size() > dIndex)) {
              dIndex = 0;
              cIndex = 0;
              handler.sendMessage(handler.obtainMessage(2));
            }
            // The tick reschedules itself every intervalMs, whatever the condition above decided.
            sendMessageDelayed(obtainMessage(1), intervalMs);
            break;
          }
          case 2: {
            try {
              // The index moves on before canLoad runs, which canLoad relies on when it removes an
              // id.
              if (c != null && c.size() > 0
                  && cIndex < c.size()) {
                String plID = c.get(cIndex);
                cIndex++;
                if (canLoad(plID)) {
                  load(plID, false);
                }
              } else if (d != null && d.size() > 0
                  && dIndex < d.size()) {
                String plID = d.get(dIndex);
                dIndex++;
                if (canLoad(plID)) {
                  load(plID, true);
                }
              }
            } catch (Throwable e) {
              g.c("LoopTimer", e.getMessage(), e);
            }
            break;
          }
        }
      }
    }
  };
  private long intervalMs;

  public final void a(long interval) {
    if (dbHelper == null) {
      dbHelper = i.a(com.mintegral.msdk.base.controller.a.d().h());
    }

    if (placementStore == null) {
      placementStore = u.a(dbHelper);
    }

    List<String> fPlIds =
        placementStore.a(287);
    if (fPlIds != null) {
      d.addAll(fPlIds);
      for (String id : fPlIds) {
        b(id);
      }
    }

    List<String> sPlIds =
        placementStore.a(94);

    if (sPlIds != null) {
      c.addAll(sPlIds);
      for (String id : sPlIds) {
        a(id);
      }
    }

    if (loadCheck == null) {
      loadCheck = f.a(dbHelper);
    }

    if (videoSettings == null) {
      com.mintegral.msdk.videocommon.e.b.a();
      videoSettings = com.mintegral.msdk.videocommon.e.b.b();
    }

    this.intervalMs = interval;
    stopped = false;
    // The first tick comes one interval after this call, not at once.
    handler.sendMessageDelayed(handler.obtainMessage(1), this.intervalMs);
  }

  private boolean canLoad(String plID) {
    boolean result = true;

    try {
      // With no load check every id is treated as loadable.
      if (loadCheck == null) {
        return true;
      }

      long unitID = 0;
      if (videoSettings != null) {
        unitID = videoSettings.e();
      }

      int checkResult = loadCheck.a(plID, unitID);

      switch (checkResult) {
        case 1:
          return true;
        // A result of -1 drops the id from the lists and from storage, then moves on to the next
        // id; the index steps back so that the id after it is not skipped.
        case -1:
          if (!TextUtils.isEmpty(plID)) {
            // Example: c is [x, y, z] and x was taken, so cIndex is 1; removing x leaves [y, z]
            // with cIndex 0, and the next message 2 takes y.
            if (c != null && c.contains(plID)) {
              c.remove(plID);
              cIndex--;
            } else if (d != null && d.contains(plID)) {
              d.remove(plID);
              dIndex--;
            }

            if (placementStore != null) {
              placementStore.a(plID);
            }
          }

          result = false;
          handler.sendMessage(handler.obtainMessage(2));
          break;
        // Any other result skips the id without removing it and moves on.
        default:
          result = false;
          handler.sendMessage(handler.obtainMessage(2));
      }

    } catch (Throwable e) {
      // An exception leaves result true unless a rejecting case already set it, so a failing check
      // lets the id load.
      g.c("LoopTimer", e.getMessage(), e);
    }

    return result;
  }

  private void load(final String plid, boolean isAutoLoad) {
    try {
      Context context = com.mintegral.msdk.base.controller.a.d().h();
      // Without a context nothing loads and no message 2 is sent from here.
      if (context == null) {
        return;
      }
      final c rewardAd = new c(context, plid);
      rewardAd.a(isAutoLoad);
      // Two of the three callbacks move the walk on with message 2 and then clear the listener;
      // a() does nothing.
      rewardAd.a(new com.mintegral.msdk.reward.a.b() {
        public final void a() {
        }

        public final void b() {
          a.this.handler.sendMessage(a.this.handler.obtainMessage(2));
          rewardAd.a(null);
        }

        public final void a(String s) {
          a.this.handler.sendMessage(a.this.handler.obtainMessage(2));
          rewardAd.a(null);
        }
      });
      rewardAd.f();
    } catch (Exception e) {
      g.c("LoopTimer", e.getMessage(), e);
    }
  }

  /**
   * A duplicate id is ignored. A new one is only stored when the placement store already exists.
   */
  public final void a(String plid) {
    if (!c.contains(plid)) {
      c.add(plid);
      if (placementStore != null) {
        placementStore.a(plid, 94);
      }
    }
  }

  /**
   * Same rule as a(String), applied to d and stored as type 287.
   */
  public final void b(String plid) {
    if (!d.contains(plid)) {
      d.add(plid);
      if (placementStore != null) {
        placementStore.a(plid, 287);
      }
    }
  }
}
