package id.co.raltatec.android.analytics;

/** Analytics event parameters; toString() gives the name written to the log. */
public enum TEventParam {
	KEvent,
	KValue,
	KScreen,
	KUsername,
	KMethod,
	KCharacterClass,
	KCharacterName,
	KAchievementId,
	KAchievementType,
	KAchievementName,
	KAmount,
	KCurrency,
	KUserId,
	KChannel
}
