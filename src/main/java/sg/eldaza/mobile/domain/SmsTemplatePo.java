/*
 * Public-field holder for one SMS template's sequence, id, title and message.
 */
package sg.eldaza.mobile.domain;

public class SmsTemplatePo {

	public String seq;
	public String templateId;
	public String title;
	public String message;
}
