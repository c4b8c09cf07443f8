/*
 * Two specs2 specifications: one runs through the JUnit runner, one does not.
 */
import org.junit.runner.RunWith
import org.specs2.mutable.Specification
import org.specs2.runner.JUnitRunner

@RunWith(classOf[JUnitRunner])
class AnnotatedSpec extends Specification

class PlainSpec extends Specification
