/*
 * A/B switch for ad display whose result is fixed to PLAN and read through the singleton's
 * getResult(). PLAN resolves on each call: to B for check users and to C otherwise, using
 * MopubSettingUtils.isUserCheckEnabled. checkScreen stores its position in the static
 * lastPosition. checkMoPubIAB and shouldCheckBackground resolve PLAN against that stored position,
 * so they follow the most recent checkScreen call.
 */
package com.evrotia.commerce.mopub.utils;

import android.content.Context;
import android.util.Log;

import com.jb.ga0.commerce.util.LogUtils;
import com.mopub.mobileads.MoPubView;

import java.util.Calendar;

public class SimpleAB {

	private final ABResult result = ABResult.PLAN;

	public enum ABResult {
		NONE(false),
		A(false),
		B(true),
		C(false),
		PLAN(false);

		final boolean enabled;

		ABResult(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean checkScreen(Context context, int positionId) {
			// Shared by every constant; the later PLAN resolutions read this value.
			lastPosition = positionId;
			boolean should = false;
			switch (this) {
				case PLAN:
					boolean isAudit = MopubSettingUtils.isUserCheckEnabled(positionId, context);
					LogUtils.d("debug_mopub","[SimpleAB]是否开启审核用户:" + isAudit);
					if (isAudit) {
						should = isAllowed(B);
					}else{
						should = isAllowed(C);
					}
					break;

				case A:
				case B:
				case C:
				case NONE:
				default:
					should = isAllowed(this);
			}
			return should;
		}

		public int getVmId(Context context, int positionId) {
			// Returns the position id unchanged.
			return positionId;
		}

		public void checkMoPubIAB(Context context, MoPubView banner) {
			ABResult result = null;
			switch (this) {
				case PLAN:
					boolean isAudit = MopubSettingUtils.isUserCheckEnabled(lastPosition, context);
					if (isAudit) {
						result = ABResult.B;
					}else{
						result = ABResult.C;
					}
					break;
				case A:
				case B:
				case C:
				case NONE:
				default:
					result = this;
			}
			handleResult(context, result, banner);
		}

		public boolean shouldCheckBackground(Context context) {
			ABResult result = null;
			switch (this) {
				case PLAN:
					boolean isAudit = MopubSettingUtils.isUserCheckEnabled(lastPosition, context);
					if (isAudit) {
						result = ABResult.B;
					}else{
						result = ABResult.C;
					}
					break;
				case A:
				case B:
				case C:
				case NONE:
				default:
					result = this;
			}
			// True only when the resolved result is B, which under PLAN means a check user.
			return isBucketB(result);
		}

		static void handleResult(Context context, ABResult result, MoPubView banner) {
			switch (result) {

				case A:
				case B:
				case NONE:
				default:
					break;
				case C:
					if (isInRestrictDura()) {
						return;
					}
			}
		}

		static boolean isAllowed(ABResult type) {
			// A, B and NONE use their flag, so only B passes. C and anything else, PLAN included,
			// pass only during 23:00–06:59. For example, a non-check user under PLAN maps to C and
			// is allowed at hour 2 but refused at hour 12.
			boolean allowed = false;
			switch (type) {
				case A:
				case B:
				case NONE:
					allowed = type.enabled;
					break;
				case C:
				default:
					allowed = isInRestrictDura();
			}
			return allowed;
		}


		static boolean isBucketB(ABResult result) {
			boolean bucketB = false;
			switch (result) {
				case B:
					bucketB = true;
					break;
				case A:
				case C:
				case NONE:
				default:
					bucketB = false;
			}
			return bucketB;
		}


		/**
		 * 判断在受限时段（即23:00到06:59）
		 */
		public static boolean isInRestrictDura() {
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// Hours 23 and 0 through 6 inclusive; hour 7 gives false.
			return hour >= 23 || hour <= 6;
		}
	}

	private static volatile SimpleAB instance;
	private static int lastPosition;

	public static SimpleAB getInstance(Context context) {
		if (instance == null) {
			synchronized (SimpleAB.class) {
				if (instance == null) {
					instance = new SimpleAB(context);
				}
			}
		}
		return instance;
	}

	public ABResult getResult() {
		return result;
	}



	private SimpleAB(Context context) {
		// The context is unused; only the fixed result is logged.
		Log.d("wbq", "SimpleAB result="+result.toString());
	}
}
