package com.priraro.codegen;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Aggregate class generator.
 *
 */
public class AggregateClassGenerator {
	
	/**
	 * Our log handler.
	 */
	protected final LogHandler log;
	/**
	 * Our output handler that is used for opening new streams to dump generated classes.
	 */
	protected final OutputHandler outputHandler;
	
	/**
	 * Stores the required handlers.
	 *  
	 * @param log
	 * 				The log handler to use
	 * @param outputHandler
	 * 				The destination handler
	 */
	public AggregateClassGenerator(LogHandler log, OutputHandler outputHandler) {
		this.log = log;
		this.outputHandler = outputHandler;
	}
	
	/**
	 * Holds the list of generators to execute.
	 */
	private final List<AbstractClassGenerator> generators = new ArrayList<AbstractClassGenerator>();
	
	/**
	 * Called to add a generator to our list. This list will be used when invoking {@link #generateClasses()}
	 * 
	 * @param gen
	 * 		The non-null generator to track
	 */
	public void addGenerator(AbstractClassGenerator gen) {
		// No duplicate check is made; a generator added twice runs and writes twice.
		generators.add(gen);
	}
	
	/**
	 * Invokes each generator held by this class, then writes its output.
	 * <ul>
	 * 		<li>Calls {@link AbstractClassGenerator#generateClass()}</li>
	 * 		<li>Opens the source or class output stream of the {@link OutputHandler}</li>
	 * 		<li>Forwards to {@link AbstractClassGenerator#saveGeneratedClass(OutputStream)}</li>
	 * 		<li>Closes the output stream</li>
	 * </ul>
	 * 
	 * @throws IOException
	 * 		If an I/O error occurs.
	 */
	public void generateClasses() throws IOException {
		// Generators run in the order they were added. An exception from one stops all the
		// generators after it.
		for(AbstractClassGenerator gen : generators) {
			// Generation happens before a stream is opened, so a failing generator leaves no file
			// opened.
			gen.generateClass();
			OutputStream os = null;
			try {
				if (gen.isSourceGenerator()) {
					// The same generated class name is passed to either stream, so the choice
					// between source and class output rests only on isSourceGenerator.
					os = outputHandler.openSourceOutputStream(gen.getGeneratedClassName());
				} else {
					os = outputHandler.openClassOutputStream(gen.getGeneratedClassName());
				}
				gen.saveGeneratedClass(os);
			} finally {
				// The stream is closed even when saving throws. The check on os covers the case
				// where opening it threw.
				if(os != null) {
					os.close();
				}
			}
		}
	}
	
}
