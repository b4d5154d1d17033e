/*
 * Plain holder for a contact's row id, name and phone number.
 */
package kr.co.galmenia.util;

public class PhoneInfo {
	public int id;
	public String name;
	public String phone;
}
