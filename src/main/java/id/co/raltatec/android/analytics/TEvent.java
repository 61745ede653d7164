package id.co.raltatec.android.analytics;

/** Analytics events; toString() gives the name written to the log. */
public enum TEvent {
	KActivateApp,
	KDeactivateApp,
	KViewScreen,
	KLogin,
	KAchieveLevel,
	KCharacterCreation,
	KCompleteTutorial,
	KUnlockAchievement,
	KTopup,
	KInvite,
	KInvited
}
