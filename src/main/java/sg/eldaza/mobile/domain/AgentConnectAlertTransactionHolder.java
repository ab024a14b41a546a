/*
 * Serializable type that declares no fields, so its instances carry no state of their own.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class AgentConnectAlertTransactionHolder implements Serializable {
}
