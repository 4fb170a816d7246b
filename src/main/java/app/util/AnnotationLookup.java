package app.util;

import java.lang.annotation.Annotation;

/** Lookup of annotations by their type. */
public interface AnnotationLookup {

    /**
     * Each implementation decides how annotation types are matched.
     */
    boolean hasAnnotation(Class annotationType);

    boolean hasAnyAnnotation(Class[] annotationTypes);

    Annotation get(Class annotationType);

    int size();
}
