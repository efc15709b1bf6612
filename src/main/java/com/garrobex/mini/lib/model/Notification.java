/*
 * Holds a notification's title and message, set only by the constructor and read back through two
 * getters.
 */
package com.garrobex.mini.lib.model;

public class Notification {

	 private String title;
	 private String message;
	 
	 public Notification(String ptitle, String pmessage){
		 title = ptitle;
		 message=pmessage;
	 }
	 
	 public String getTitle(){
		 return title;
	 }
	 
	 public String getMessage(){
		 return message;
	 }
}
