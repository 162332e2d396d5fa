package com.mivibex.android.id5api;

/**
 * Answer of the roll (enrolment) check. checkResult is "0" when a record was found. The strings
 * read "" until set.
 */
public class RollRes extends Id5Res {
	private String checkResult = "";
	private String graduate = "";
	private String educationDegree = "";
	private String enrolDate = "";

	public String getCheckResult() {
		return checkResult;
	}

	public void setCheckResult(String checkResult) {
		this.checkResult = checkResult;
	}

	public String getGraduate() {
		return graduate;
	}

	public void setGraduate(String graduate) {
		this.graduate = graduate;
	}

	public String getEducationDegree() {
		return educationDegree;
	}

	public void setEducationDegree(String educationDegree) {
		this.educationDegree = educationDegree;
	}

	public String getEnrolDate() {
		return enrolDate;
	}

	public void setEnrolDate(String enrolDate) {
		this.enrolDate = enrolDate;
	}
}
