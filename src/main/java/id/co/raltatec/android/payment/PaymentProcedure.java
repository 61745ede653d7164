/*
 * Numeric codes for payment channels, kept as short constants in a class that cannot be
 * instantiated. The fifteen codes run from 1 to 15 and no two are the same, so each code names
 * exactly one channel.
 */
package id.co.raltatec.android.payment;

public final class PaymentProcedure {

	public static final short KVoucherRaltatec = 1;
	public static final short KVoucherSmartfren = 2;
	public static final short KVoucherIndomog = 3;
	public static final short KVoucherSevelin = 4;
	public static final short KVoucherXl = 5;
	public static final short KCreditIndosat = 6;
	public static final short KCreditEsia = 7;
	public static final short KCreditFlexi = 8;
	public static final short KCreditTelkomsel = 9;
	public static final short KCreditXl = 10;
	public static final short KBcaKlikpay = 11;
	public static final short KGudangVoucher = 12;
	public static final short KDirectTransfer = 13;
	public static final short KAtmTransfer = 14;
	public static final short KGoogleInAppPurchase = 15;

	/**
	 * The private constructor blocks instances; the class only carries constants.
	 */
	private PaymentProcedure()
	{
	}
}
