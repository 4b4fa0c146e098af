/*
 * Describes one source of coin rewards by an int type id, with when it was last used and whether
 * it is still offered, and maps each type id to a coin amount. getRewardCoinsValue reads most
 * amounts from app resources. For the daily type it hands off to checkDailyCoinsValue, which adds
 * bonuses from the daily options stored in RedrawPreferences.
 */
package com.dramerio.redrawkeyboard.cashier;

import android.content.Context;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;

import java.io.Serializable;
import java.util.List;

public class RewardModel implements Serializable {

	/**
	 * Type ids are plain ints passed to getRewardCoinsValue; UNKNOWN has no case there and so
	 * yields 0 coins.
	 */
	public static final int UNKNOWN = -1;
	public static final int ONBOARDING = 0;
	public static final int DAILY = 1;
	public static final int VIDEO_AD = 2;

	public static final int SKU_HAND = 3;
	public static final int SKU_BAG = 4;
	public static final int SKU_PACK = 5;
	public static final int SKU_HEAP = 6;
	public static final int SKU_PILE = 7;

	public static final int INVITATION_SENT = 8;

	// translate
	public static final int SKU_PACK_1 = 9;
	public static final int SKU_PACK_2 = 10;
	public static final int SKU_PACK_3 = 11;

	public static final int SKU_WEEKLY = 12;
	public static final int SKU_MONTHLY = 13;

	public static final int SKU_WATCH_VIDEO = 14;

	public static final int SKU_WHEEL = 15;

	private int type;
	private long lastTimeUsed;
	private boolean active;

	/**
	 * Starts active, with lastTimeUsed left at 0.
	 */
	public RewardModel(final int type) {
		this.type = type;
		this.active = true;
	}

	public RewardModel(final int type, final long lastTimeUsed) {
		this.type = type;
		this.lastTimeUsed = lastTimeUsed;
		this.active = true;
	}

	/**
	 * Integer resources give the amounts for onboarding, invitation and wheel, and video ads get a
	 * fixed 50. SKU types parse string resources with Integer.parseInt, which throws
	 * NumberFormatException if a string is not a plain integer. Any id without a case, including
	 * UNKNOWN, falls through to 0.
	 */
	public static int getRewardCoinsValue(
			final int rewardTypeId, final Context context) {
		switch (rewardTypeId) {
			case ONBOARDING: {
				return context.getResources().
						getInteger(R.integer.reward_on_boarding_value);
			}
			case VIDEO_AD: {
				return 50;
			}
			case DAILY: {
				// Daily is not a constant amount; it depends on the options stored at call time.
				return checkDailyCoinsValue(context);
			}
			case INVITATION_SENT: {
				return context.getResources().
						getInteger(R.integer.reward_invitation_value);
			}
			case RewardModel.SKU_HAND: {
				return Integer.parseInt(context.getString(R.string.sku_hand_value));
			}
			case RewardModel.SKU_BAG: {
				return Integer.parseInt(context.getString(R.string.sku_bag_value));
			}
			case RewardModel.SKU_PACK: {
				return Integer.parseInt(context.getString(R.string.sku_pack_value));
			}
			case RewardModel.SKU_HEAP: {
				return Integer.parseInt(context.getString(R.string.sku_heap_value));
			}
			case RewardModel.SKU_PILE: {
				return Integer.parseInt(context.getString(R.string.sku_pile_value));
			}

			// Translate models
			case RewardModel.SKU_PACK_1: {
				return Integer.parseInt(context.getString(R.string.sku_translate_1_value));
			}
			case RewardModel.SKU_PACK_2: {
				return Integer.parseInt(context.getString(R.string.sku_translate_2_value));
			}
			case RewardModel.SKU_PACK_3: {
				return Integer.parseInt(context.getString(R.string.sku_translate_3_value));
			}
			case RewardModel.SKU_WEEKLY: {
				return Integer.parseInt(context.getString(R.string.sku_weekly_value));
			}
			case RewardModel.SKU_MONTHLY: {
				return Integer.parseInt(context.getString(R.string.sku_monthly_value));
			}
			case RewardModel.SKU_WATCH_VIDEO: {
				return Integer.parseInt(context.getString(R.string.sku_monthly_watch_video));
			}
			case RewardModel.SKU_WHEEL: {
				return context.getResources().getInteger(R.integer.reward_fortune_wheel);
			}
		}

		return 0;
	}

	/**
	 * Starts from the base daily amount and adds one bonus for each stored option that is active:
	 * type 1 options add the weekly bonus and type 2 options add the monthly bonus. For example, a
	 * base of 10 and a weekly bonus of 5, with one active weekly and one inactive monthly option,
	 * gives 15. Repeated active entries of a type each add their bonus again.
	 */
	public static int checkDailyCoinsValue(final Context context) {
		int coins = context.getResources().
				getInteger(R.integer.reward_daily_value);

		final List<DailyCoinsOptionModel> dailyOptions =
				RedrawPreferences.getInstance().getDailyCoinsOptionsList();

		for (final DailyCoinsOptionModel item: dailyOptions) {
			// type 1: weekly option
			if (item.getType() == 1
					&& item.isWeeklyActive()) {
				coins += context.getResources().
						getInteger(R.integer.reward_daily_weekly_option_value);
				// The continue keeps a type 1 option from also being tested as type 2.
				continue;
			}

			// type 2: monthly option
			if (item.getType() == 2
					&& item.isMonthlyActive()) {
				coins += context.getResources().
						getInteger(R.integer.reward_daily_monthly_option_value);
			}
		}

		return coins;
	}

	public int getType() {
		return type;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}

	public long getLastTimeUsed() {
		return lastTimeUsed;
	}

	public void setLastTimeUsed(final long lastTimeUsed) {
		this.lastTimeUsed = lastTimeUsed;
	}

	@Override
	public boolean equals(final Object obj) {
		// Equality uses only the type id, so models that differ in lastTimeUsed or active state
		// still compare equal.
		final RewardModel model = (RewardModel) obj;
		return model.getType() == getType();
	}
}
