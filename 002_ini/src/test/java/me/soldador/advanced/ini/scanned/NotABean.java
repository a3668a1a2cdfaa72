/*
 * Implements Initer but has no @Bean, so scanning its package must skip it.
 */
package me.soldador.advanced.ini.scanned;

import me.soldador.advanced.ini.Initer;

public class NotABean implements Initer {
}
