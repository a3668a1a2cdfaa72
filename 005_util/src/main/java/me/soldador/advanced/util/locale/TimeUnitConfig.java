/*
 * Stores the text for one time unit: a short abbreviation and six word forms labelled for the
 * counts 1, 2, 3, 4, 10 and every other count. The class only holds these strings; it picks no
 * form for a given number. As in LocaleConfig, the constructor assigns its arguments unchecked,
 * while each setter throws NullPointerException on null before changing the field.
 */
package me.soldador.advanced.util.locale;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"unused", "JavadocBlankLines", "FieldCanBeLocal"})
public class TimeUnitConfig {
	
	@NotNull private String abbreviation;
	
	// The six declension fields are independent strings; nothing ties one to another, so each must
	// be set to the form wanted for its count label.
	@NotNull private String declensionFor1;
	
	@NotNull private String declensionFor2;
	
	@NotNull private String declensionFor3;
	
	@NotNull private String declensionFor4;
	
	@NotNull private String declensionFor10;
	
	@NotNull private String declensionForOther;
	
	// Parameter order matters because all seven are Strings: abbreviation first, then the forms
	// for 1, 2, 3, 4, 10 and other; swapping two still compiles.
	public TimeUnitConfig(
		@NotNull String abbreviation,
		@NotNull String declensionFor1,
		@NotNull String declensionFor2,
		@NotNull String declensionFor3,
		@NotNull String declensionFor4,
		@NotNull String declensionFor10,
		@NotNull String declensionForOther
	) {
		this.abbreviation = abbreviation;
		this.declensionFor1 = declensionFor1;
		this.declensionFor2 = declensionFor2;
		this.declensionFor3 = declensionFor3;
		this.declensionFor4 = declensionFor4;
		this.declensionFor10 = declensionFor10;
		this.declensionForOther = declensionForOther;
	}
	
	@NotNull public String getAbbreviation() {
		return this.abbreviation;
	}
	
	@NotNull public String getDeclensionFor1() {
		return this.declensionFor1;
	}
	
	@NotNull public String getDeclensionFor2() {
		return this.declensionFor2;
	}
	
	@NotNull public String getDeclensionFor3() {
		return this.declensionFor3;
	}
	
	@NotNull public String getDeclensionFor4() {
		return this.declensionFor4;
	}
	
	@NotNull public String getDeclensionFor10() {
		return this.declensionFor10;
	}
	
	@NotNull public String getDeclensionForOther() {
		return this.declensionForOther;
	}
	
	public void setAbbreviation(@NotNull String abbreviation) {
		// A null abbreviation throws and leaves the previous value; the same check guards every
		// declension setter below.
		if (abbreviation == null) {
			throw new NullPointerException("abbreviation is marked non-null but is null");
		}
		this.abbreviation = abbreviation;
	}
	
	public void setDeclensionFor1(@NotNull String declensionFor1) {
		if (declensionFor1 == null) {
			throw new NullPointerException("declensionFor1 is marked non-null but is null");
		}
		this.declensionFor1 = declensionFor1;
	}
	
	public void setDeclensionFor2(@NotNull String declensionFor2) {
		if (declensionFor2 == null) {
			throw new NullPointerException("declensionFor2 is marked non-null but is null");
		}
		this.declensionFor2 = declensionFor2;
	}
	
	public void setDeclensionFor3(@NotNull String declensionFor3) {
		if (declensionFor3 == null) {
			throw new NullPointerException("declensionFor3 is marked non-null but is null");
		}
		this.declensionFor3 = declensionFor3;
	}
	
	public void setDeclensionFor4(@NotNull String declensionFor4) {
		if (declensionFor4 == null) {
			throw new NullPointerException("declensionFor4 is marked non-null but is null");
		}
		this.declensionFor4 = declensionFor4;
	}
	
	public void setDeclensionFor10(@NotNull String declensionFor10) {
		if (declensionFor10 == null) {
			throw new NullPointerException("declensionFor10 is marked non-null but is null");
		}
		this.declensionFor10 = declensionFor10;
	}
	
	public void setDeclensionForOther(@NotNull String declensionForOther) {
		// Shares the guard of the other setters, so after construction only a null passed to the
		// constructor can leave a field null.
		if (declensionForOther == null) {
			throw new NullPointerException("declensionForOther is marked non-null but is null");
		}
		this.declensionForOther = declensionForOther;
	}
}
