// Stand-in for Brigadier's CommandDispatcher: the command tree; parses a line against it and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    /** A parse that reached a node with a command, or the error of the deepest attempt. */
    private record Parse<S>(Command<S> command, Map<String, Object> arguments, CommandSyntaxException error) {}

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses {@code input} (without the leading slash) and runs its command as {@code source}. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, input, 0, source, new HashMap<>());
        if (parse.command() == null) {
            throw parse.error();
        }
        // Brigadier also follows redirects and forks and reports results to a consumer. This stub
        // runs only the reached node's command, once, with a context that holds just the source
        // and the arguments.
        return parse.command().run(new CommandContext<>(source, parse.arguments()));
    }

    private Parse<S> parse(CommandNode<S> node, String input, int cursor, S source, Map<String, Object> arguments) {
        if (cursor >= input.length()) {
            return node.getCommand() != null ? new Parse<>(node.getCommand(), arguments, null)
                    : new Parse<>(null, null, new CommandSyntaxException("Unknown or incomplete command", input, cursor));
        }
        int start = cursor;
        if (node != root) {
            if (input.charAt(cursor) != ' ') {
                return new Parse<>(null, null, new CommandSyntaxException(
                        "Expected whitespace to end one argument, but found trailing data", input, cursor));
            }
            start++;
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : relevantChildren(node, input, start)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(input, start);
            Map<String, Object> parsed = new HashMap<>(arguments);
            if (child.getType() == null) {
                reader.setCursor(start + child.getName().length());
            } else {
                try {
                    parsed.put(child.getName(), child.getType().parse(reader));
                } catch (CommandSyntaxException e) {
                    // Keeps the first failing child's error. Brigadier throws a single failure as
                    // it is, but reports several as a generic incorrect-argument error.
                    error = error == null ? e : error;
                    continue;
                }
            }
            Parse<S> result = parse(child, input, reader.getCursor(), source, parsed);
            if (result.command() != null) {
                return result;
            }
            error = error == null ? result.error() : error;
        }
        if (error == null) {
            error = new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", input, start);
        }
        return new Parse<>(null, null, error);
    }

    /** The literal child named by the next word if there is one, else the argument children in the order they were added. */
    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, String input, int start) {
        int end = input.indexOf(' ', start);
        String word = input.substring(start, end < 0 ? input.length() : end);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null && child.getName().equals(word)) {
                return List.of(child);
            }
            if (child.getType() != null) {
                arguments.add(child);
            }
        }
        return arguments;
    }

    public CommandNode<S> getRoot() {
        return root;
    }
}
