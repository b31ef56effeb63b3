// Stand-in for Google Play Games' achievement buffer, which no registry here serves.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;

public class AchievementBuffer extends ArrayList<Achievement> {
	public void close() {
		clear();
	}
}
