/*
 * Stand-in for the maker's spring-utilities library, which is not fetched: only what
 * io.lsn.aspose.cells.helper calls.
 */
package io.lsn.spring.utilities.generic;

/**
 * Gives the text for a code; a caller's translationService bean implements it.
 */
public interface GetValueInterface {

    String getValue(String code);
}
