/*
 * Holds the settings for one locale: a language string and one TimeUnitConfig each for seconds,
 * minutes, hours, days and weeks. The constructor stores its six arguments as given. Each setter
 * rejects null with a NullPointerException before assigning, so a setter call never leaves a field
 * null. Getters return the stored references directly, so changing a returned TimeUnitConfig
 * changes the one this object holds.
 */
package me.soldador.advanced.util.locale;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("FieldCanBeLocal")
public class LocaleConfig {
	
	/**
	 * Stored as a free-form string; nothing here validates it as a language code.
	 */
	@NotNull private String language;
	
	@NotNull private TimeUnitConfig secondTimeUnitConfig;
	
	@NotNull private TimeUnitConfig minuteTimeUnitConfig;
	
	@NotNull private TimeUnitConfig hourTimeUnitConfig;

	@NotNull private TimeUnitConfig dayTimeUnitConfig;

	@NotNull private TimeUnitConfig weekTimeUnitConfig;
	
	/**
	 * Arguments are not checked here; callers must pass non-null values to keep the non-null
	 * contract the getters advertise.
	 */
	public LocaleConfig(
		@NotNull String language,
		@NotNull TimeUnitConfig secondTimeUnitConfig,
		@NotNull TimeUnitConfig minuteTimeUnitConfig,
		@NotNull TimeUnitConfig hourTimeUnitConfig,
		@NotNull TimeUnitConfig dayTimeUnitConfig,
		@NotNull TimeUnitConfig weekTimeUnitConfig
	) {
		this.language = language;
		this.secondTimeUnitConfig = secondTimeUnitConfig;
		this.minuteTimeUnitConfig = minuteTimeUnitConfig;
		this.hourTimeUnitConfig = hourTimeUnitConfig;
		this.dayTimeUnitConfig = dayTimeUnitConfig;
		this.weekTimeUnitConfig = weekTimeUnitConfig;
	}
	
	// Getters
	@NotNull public String getLanguage() {
		return this.language;
	}
	
	@NotNull public TimeUnitConfig getSecondTimeUnitConfig() {
		return this.secondTimeUnitConfig;
	}
	
	@NotNull public TimeUnitConfig getMinuteTimeUnitConfig() {
		return this.minuteTimeUnitConfig;
	}
	
	@NotNull public TimeUnitConfig getHourTimeUnitConfig() {
		return this.hourTimeUnitConfig;
	}
	
	@NotNull public TimeUnitConfig getDayTimeUnitConfig() {
		return this.dayTimeUnitConfig;
	}
	
	@NotNull public TimeUnitConfig getWeekTimeUnitConfig() {
		return this.weekTimeUnitConfig;
	}
	
	// Setters
	public void setLanguage(@NotNull String language) {
		// On null this throws before the assignment, so the old language stays; every setter below
		// follows the same pattern with a message naming its own field.
		if (language == null) {
			throw new NullPointerException("language is marked non-null but is null");
		}
		this.language = language;
	}
	
	public void setSecondTimeUnitConfig(
		@NotNull TimeUnitConfig secondTimeUnitConfig
	) {
		if (secondTimeUnitConfig == null) {
			throw new NullPointerException("secondTimeUnitConfig is marked non-null but is null");
		}
		this.secondTimeUnitConfig = secondTimeUnitConfig;
	}
	
	public void setMinuteTimeUnitConfig(
		@NotNull TimeUnitConfig minuteTimeUnitConfig
	) {
		if (minuteTimeUnitConfig == null) {
			throw new NullPointerException("minuteTimeUnitConfig is marked non-null but is null");
		}
		this.minuteTimeUnitConfig = minuteTimeUnitConfig;
	}
	
	public void setHourTimeUnitConfig(
		@NotNull TimeUnitConfig hourTimeUnitConfig
	) {
		if (hourTimeUnitConfig == null) {
			throw new NullPointerException("hourTimeUnitConfig is marked non-null but is null");
		}
		this.hourTimeUnitConfig = hourTimeUnitConfig;
	}
	
	public void setDayTimeUnitConfig(
		@NotNull TimeUnitConfig dayTimeUnitConfig
	) {
		if (dayTimeUnitConfig == null) {
			throw new NullPointerException("dayTimeUnitConfig is marked non-null but is null");
		}
		this.dayTimeUnitConfig = dayTimeUnitConfig;
	}
	
	public void setWeekTimeUnitConfig(
		@NotNull TimeUnitConfig weekTimeUnitConfig
	) {
		if (weekTimeUnitConfig == null) {
			throw new NullPointerException("weekTimeUnitConfig is marked non-null but is null");
		}
		// Like the other per-unit setters, this replaces the whole TimeUnitConfig reference rather
		// than copying its fields.
		this.weekTimeUnitConfig = weekTimeUnitConfig;
	}
}
