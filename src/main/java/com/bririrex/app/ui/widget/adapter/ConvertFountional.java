/*
 * Builds a new list by passing each item of a source list, with its index, to a Processor.
 */
package com.bririrex.app.ui.widget.adapter;

import java.util.ArrayList;
import java.util.List;

/** Maps a list to a new list, item by item. */
public class ConvertFountional {

    public interface Processor<S, T> {
        T process(S param, int position);
    }

    /** The processed items in source order; a null source gives an empty list. */
    public static <S, T> List<T> forEach(List<S> source, Processor<S, T> processor) {
        // Always a new list, never the source itself, so changing the result leaves the source as
        // it is.
        List<T> result = new ArrayList<T>();
        if (source == null) {
            return result;
        }
        for (int i = 0; i < source.size(); i++) {
            result.add(processor.process(source.get(i), i));
        }
        return result;
    }
}
