package norterex;

/**
 * The state of the open repository that an annotator plug-in works on.
 */
public interface AnnotationState {
}
