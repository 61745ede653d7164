package id.co.raltatec.android.common;

/** Result codes; the numbers are the Symbian OS error numbers. */
public enum TError {
	KErrNone(0),
	KErrNotFound(-1),
	KErrGeneral(-2),
	KErrCancel(-3),
	KErrNotSupported(-5),
	KErrAlreadyExists(-11),
	KErrInUse(-14),
	KErrUnknown(-19),
	KErrAccessDenied(-21),
	KErrWrite(-23),
	KErrBadName(-28),
	KErrCouldNotConnect(-34),
	KErrBadDescriptor(-38),
	KErrAbort(-39),
	KErrCommsBreak(-48);

	private final int iNumber;

	TError(int aNumber) {
		iNumber = aNumber;
	}

	public int Number() {
		return iNumber;
	}
}
