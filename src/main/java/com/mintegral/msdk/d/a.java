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
  private f g_3;
  private com.mintegral.msdk.videocommon.e.a h;
  private u i_2;
  private i j;
  private boolean b_3 = false;
  private LinkedList<String> c = new LinkedList<>();
  private LinkedList<String> d = new LinkedList<>();
  private int e = 0;
  private int f_2 = 0;

  private a() {
  }

  static final class a_2 {

    static a a = new a();
  }

  // Message 1 is the periodic tick, message 2 checks the next queued id.
  private Handler k = new Handler() {
    public final void handleMessage(Message message) {
      synchronized (a.this) {
        switch (message.what) {
          case 1: {
            // Once b_3 is true, the tick returns without rescheduling itself, so the loop stops
            // until a(long) runs again.
            if (b_3) {
              break;
            }

            // Start a new pass, with both indexes reset to 0, only when c is not part-way through
            // and d is not part-way through. Otherwise the running pass goes on.
            if (!(c != null && c.size() > 0 && e != 0 && c.size() > e)
                && !(d != null && d.size() > 0 && f_2 != 0 && d.size() > f_2)) {
              f_2 = 0;
              e = 0;
              k.sendMessage(k.obtainMessage(2));
            }
            // The tick reschedules itself every a_4 ms, whatever the condition above decided.
            sendMessageDelayed(obtainMessage(1), a_4);
            break;
          }
          case 2: {
            try {
              // All of c is worked through before any of d. Ids from c load with isAutoLoad false
              // and ids from d with true.
              if (c != null && c.size() > 0
                  && e < c.size()) {
                String plID = c.get(e);
                // The index moves before the check, so an id that is skipped or fails is not tried
                // again in the same pass.
                e++;
                if (c(plID)) {
                  a(plID, false);
                }
              } else if (d != null && d.size() > 0
                  && f_2 < d.size()) {
                String plID = d.get(f_2);
                f_2++;
                if (c(plID)) {
                  a(plID, true);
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
  private long a_4;

  /**
   * Ids stored under 287 go into d and ids under 94 go into c. Because addAll runs first, the
   * b(id) and a(id) calls find each id already present, so they neither add nor store it again.
   */
  public final void a(long interval) {
    if (j == null) {
      j = i.a(com.mintegral.msdk.base.controller.a.d().h());
    }

    if (i_2 == null) {
      i_2 = u.a(j);
    }

    List<String> fPlIds =
        i_2.a(287);
    if (fPlIds != null) {
      d.addAll(fPlIds);
      for (String id : fPlIds) {
        b(id);
      }
    }

    List<String> sPlIds =
        i_2.a(94);

    if (sPlIds != null) {
      c.addAll(sPlIds);
      for (String id : sPlIds) {
        a(id);
      }
    }

    if (g_3 == null) {
      g_3 = f.a(j);
    }

    if (h == null) {
      com.mintegral.msdk.videocommon.e.b.a();
      h = com.mintegral.msdk.videocommon.e.b.b();
    }

    this.a_4 = interval;
    b_3 = false;
    // The first tick fires after one interval, not at once.
    k.sendMessageDelayed(k.obtainMessage(1), this.a_4);
  }

  private boolean c(String plID) {
    boolean result = true;

    try {
      // With no f instance every id is treated as loadable.
      if (g_3 == null) {
        return true;
      }

      long unitID = 0;
      if (h != null) {
        unitID = h.e();
      }

      int checkResult = g_3.a(plID, unitID);

      switch (checkResult) {
        case 1:
          return true;
        // A result of -1 drops the id from the lists and from storage, then moves on to the next
        // id; the index steps back so that the id after it is not skipped.
        case -1:
          if (!TextUtils.isEmpty(plID)) {
            if (c != null && c.contains(plID)) {
              c.remove(plID);
              e--;
            } else if (d != null && d.contains(plID)) {
              d.remove(plID);
              f_2--;
            }

            if (i_2 != null) {
              i_2.a(plID);
            }
          }

          result = false;
          k.sendMessage(k.obtainMessage(2));
          break;
        // Any result other than 1 skips loading and asks for the next id at once.
        default:
          result = false;
          k.sendMessage(k.obtainMessage(2));
      }

    } catch (Throwable e) {
      g.c("LoopTimer", e.getMessage(), e);
    }

    return result;
  }

  private void a(final String plid, boolean isAutoLoad) {
    try {
      Context context = com.mintegral.msdk.base.controller.a.d().h();
      if (context == null) {
        return;
      }
      final c rewardAd = new c(context, plid);
      rewardAd.a(isAutoLoad);
      // Both the b() and a(String) callbacks chain to the next id and detach the listener, so each
      // load finishes before the next begins. The a() callback does nothing.
      rewardAd.a(new com.mintegral.msdk.reward.a.b() {
        public final void a() {
        }

        public final void b() {
          a.this.k.sendMessage(a.this.k.obtainMessage(2));
          rewardAd.a((com.mintegral.msdk.reward.a.b) null);
        }

        public final void a(String s) {
          a.this.k.sendMessage(a.this.k.obtainMessage(2));
          rewardAd.a((com.mintegral.msdk.reward.a.b) null);
        }
      });
      rewardAd.f();
    } catch (Exception e) {
      g.c("LoopTimer", e.getMessage(), e);
    }
  }

  /**
   * A duplicate id is ignored. A new one is only stored when the u instance already exists.
   */
  public final void a(String plid) {
    if (!c.contains(plid)) {
      c.add(plid);
      if (i_2 != null) {
        i_2.a(plid, 94);
      }
    }
  }

  public final void b(String plid) {
    if (!d.contains(plid)) {
      d.add(plid);
      if (i_2 != null) {
        i_2.a(plid, 287);
      }
    }
  }
}
