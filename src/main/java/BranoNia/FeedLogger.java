/*
 * Exposes three log levels, info, error and warning, as named values whose names match without
 * regard to case. Setting a level stores its text and writes it to the context's log target under
 * the configured log name; reading a level returns the last stored text. The log target is looked
 * up from the context lazily on each set until one is found.
 */
package BranoNia;

import java.util.Vector;

class FeedLogger extends AbstractLogger
{
	/**
	 * Copied into the inherited suffix field by the constructor.
	 */
	public static String SUFFIX = "_log";
	LogTarget logTarget = null;
	ExecutionContext context = null;
	String infoText = "";
	String errorText = "";
	String warningText = "";
	        
	public FeedLogger( ExecutionContext context )
	{
		super();
		suffix = FeedLogger.SUFFIX;
		this.context = context;
	}

	@Override
	public ValueReader asLogger(String id, boolean lazy )
	{
		// Any id returns this same logger.
		return this;
	}

	@Override
	public String getLevelText( String level, boolean lazy )
	{
		if( level.toLowerCase( ).equals( "info" ) )
		{
			return infoText;
		}

		if( level.toLowerCase( ).equals( "error" ) )
		{
			return errorText;
		}

		if( level.toLowerCase( ).equals( "warning" ) )
		{
			return warningText;
		}

		// Any level other than the three known ones reads as null.
		return null;
	}

	@Override
	public void setLevelText( String level, String text )
	{
		// While the context has no log target, set calls store nothing, so reads keep returning
		// the earlier text.
		if( logTarget == null )
		{
			logTarget = context.logTarget; 
		}

		if( logTarget != null )
		{
			if( level.toLowerCase( ).equals( "info" ) )
			{
				infoText = text;
				logTarget.write( context.settings.logName, "info", text );
			}
			else if( level.toLowerCase( ).equals( "error" ) )
			{
				errorText = text;
				logTarget.write( context.settings.logName, "error", text );
			}
			else if( level.toLowerCase( ).equals( "warning" ) )
			{
				warningText = text;
				logTarget.write( context.settings.logName, "warning", text );
			}
		}
	}

	@Override
	public Vector getLevelNames( String id, boolean lazy )
	{
		// A fresh list on each call, always error, info, warning in that order.
		Vector names = new Vector( );
		names.add( "error" );
		names.add( "info" );
		names.add( "warning" );
		return names;
	}
}
