package id.co.raltatec.android.sdk.core.net.response;

/** The registration answer carries the new member as the authentication answer does. */
public class MgRegistrationResponse extends AuthenticationResponse {
}
