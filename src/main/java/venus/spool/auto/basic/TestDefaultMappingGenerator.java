package venus.spool.auto.basic;

/**
 * The default mapping of a test send, whose values come from TEST_MAPPING.
 */
public class TestDefaultMappingGenerator extends BasicDefaultMappingGenerator
{
    public TestDefaultMappingGenerator()
    {
        MAPPING_KEY = "TEST_MAPPING";
    }
}
