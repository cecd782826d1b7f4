package apex.jorje.parser.impl;

import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import java.util.List;

/**
 * A recognizer that collects its errors instead of printing them.
 */
public interface ErrorLogger {
    List<ParseException> getParseErrors();

    List<InternalException> getInternalErrors();
}
