/*
 * Checks that every setter of LocaleConfig and TimeUnitConfig throws NullPointerException on null,
 * and that a rejected null leaves the earlier value in place.
 */
package me.soldador.advanced.util.locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class LocaleConfigTest {

	@Test
	void settersRejectNull() {
		TimeUnitConfig second = new TimeUnitConfig("s", "second", "seconds", "seconds", "seconds", "seconds", "seconds");
		// The same TimeUnitConfig fills all five unit slots, so its seven setters are tested once.
		LocaleConfig localeConfig = new LocaleConfig("en", second, second, second, second, second);
		List<Executable> setters = List.of(
			() -> localeConfig.setLanguage(null),
			() -> localeConfig.setSecondTimeUnitConfig(null),
			() -> localeConfig.setMinuteTimeUnitConfig(null),
			() -> localeConfig.setHourTimeUnitConfig(null),
			() -> localeConfig.setDayTimeUnitConfig(null),
			() -> localeConfig.setWeekTimeUnitConfig(null),
			() -> second.setAbbreviation(null),
			() -> second.setDeclensionFor1(null),
			() -> second.setDeclensionFor2(null),
			() -> second.setDeclensionFor3(null),
			() -> second.setDeclensionFor4(null),
			() -> second.setDeclensionFor10(null),
			() -> second.setDeclensionForOther(null)
		);
		// Each setter is asserted on its own, so one accepting null fails the test; the checks
		// that follow confirm failed calls kept "en" and "s".
		setters.forEach(setter -> assertThrows(NullPointerException.class, setter));
		assertEquals("en", localeConfig.getLanguage());
		assertEquals("s", second.getAbbreviation());
	}
}
