/*
 * Supplies Logger.Log instances, either by logger name or by a context name under a parent name.
 */
package com.garsavio.logging.nodep;

public interface LogFactory
{
  Logger.Log getLog(String loggerName);
  Logger.Log getContextLog(String contextName, String parentName);
}
