/*
 * Runs the checker alone over inline sources and asserts the exact (line, column) list of its
 * errors, so both order and count matter.
 */
package co.evvador.style

import com.typesafe.config.ConfigFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.scalastyle._

class SpecsRunWithJUnitCheckerTest {
  private val configuration = ScalastyleConfiguration("test", commentFilter = true, List(
    ConfigurationChecker(classOf[SpecsRunWithJUnitChecker].getName, ErrorLevel, enabled = true, Map(), None, None)))

  /**
   * Keeps only style errors; the .get calls expect each error to carry a position.
   */
  private def positions(source: String) = {
    new ScalastyleChecker[FileSpec]().checkFiles(configuration, List(new SourceSpec("Test.scala", source))).collect {
      case error: StyleError[_] => (error.lineNumber.get, error.column.get)
    }
  }

  @Test def flagsSpecsWithoutRunWithAtTheirName(): Unit = {
    // Only PlainSpec is flagged, at column 6, where its name follows "class ".
    assertEquals(List((3, 6)), positions(
      """@RunWith(classOf[JUnitRunner])
        |class AnnotatedSpec extends Specification
        |class PlainSpec extends Specification""".stripMargin))
    assertEquals("Specification lacks @RunWith(classOf[JUnitRunner])",
      new MessageHelper(ConfigFactory.load()).message(SpecsRunWithJUnitChecker.errorKey, Nil))
  }

  @Test def acceptsOnlyRunWithClassOfJUnitRunner(): Unit = {
    // The other runner class and the bare annotation are both flagged; column 7 follows "object ".
    assertEquals(List((3, 6), (5, 7)), positions(
      """@RunWith(classOf[JUnitRunner]) class RightSpec extends Specification
        |@RunWith(classOf[BlockJUnit4ClassRunner])
        |class WrongRunnerSpec extends Specification
        |@RunWith
        |object NoArgumentSpec extends Specification""".stripMargin))
  }

  @Test def findsSpecsAmongParentsAndNestedTemplates(): Unit = {
    // A Specification found after with is flagged, and so is a class nested in an object, at
    // column 8.
    assertEquals(List((1, 6), (4, 8)), positions(
      """class MixedSpec extends Base with Specification
        |class Plain extends Base with Other
        |object Holder {
        |  class InnerSpec extends Specification
        |}""".stripMargin))
  }
}
