package BranoNia;

/**
 * Adds no state or behavior to SettingsCore.
 */
class SettingsBase extends SettingsCore
{
    public SettingsBase()
    {
        super();
    }
}
