// Stand-in for the Answers analytics kit, which is not served: an event's name.
package com.crashlytics.android.answers;

public class CustomEvent {

	final String name;

	public CustomEvent(String name) {
		this.name = name;
	}
}
